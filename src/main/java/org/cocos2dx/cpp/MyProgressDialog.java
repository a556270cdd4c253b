/*
 * Shows a modal waiting dialog: a spinner above a fixed black "please wait" message, centred over
 * a background drawable. The constructor first sets the window attributes. It then writes the
 * shorter screen side into the layout params and builds the view tree in code, with no XML layout.
 * The static getScreenMetrics helper supplies the display size the constructor needs.
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torvidex.RoundTheWorldAnd.qq.R;

public class MyProgressDialog extends Dialog {

	private Context mContext;
	private WindowManager.LayoutParams lp;

	/**
	 * Fills a fresh DisplayMetrics from the default display of the given context's window service,
	 * so the result is in raw pixels for the current orientation.
	 */
	public static DisplayMetrics getScreenMetrics(Context aty) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) aty
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public MyProgressDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;

		// Centres the window, dims whatever lies behind it by half and keeps the dialog itself
		// fully opaque.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 1f;
		this.getWindow().setAttributes(lp);

		DisplayMetrics displayMetrics = getScreenMetrics(mContext);

		lp = this.getWindow().getAttributes();
		// Picks the shorter screen side; a 1920x1080 landscape screen yields 1080, so both width
		// and height in lp become 1080.
		int width = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels
				: displayMetrics.widthPixels;
		lp.width = width;
		lp.height = width;

		// Neither the back key nor a touch outside closes the dialog, so the code that shows it
		// must also dismiss it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		try {
			RelativeLayout backgroundLayout = new RelativeLayout(
					mContext);
			backgroundLayout
					.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The background RelativeLayout becomes the content root before its children are
			// added; it fills the whole dialog.
			setContentView(backgroundLayout);
			backgroundLayout
					.setBackgroundResource(R.drawable.dialog_cm);

			LinearLayout linearLayout_mid = new LinearLayout(mContext);
			LayoutParams linearLayout_midParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The vertical LinearLayout sits in the centre of the background and stacks the
			// spinner above the text.
			linearLayout_midParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			linearLayout_mid.setLayoutParams(linearLayout_midParam);
			linearLayout_mid.setOrientation(LinearLayout.VERTICAL);
			linearLayout_mid.setGravity(Gravity.CENTER);
			backgroundLayout
					.addView(linearLayout_mid);

			ProgressBar progressBar = new ProgressBar(mContext);
			progressBar.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			linearLayout_mid.addView(progressBar);

			TextView textView = new TextView(mContext);
			LayoutParams textViewParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParam);
			textView.setText("处理中，请稍等");
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(20);
			linearLayout_mid.addView(textView);

		} catch (Exception e) {

		}
	}
}
