/*
 * Shows a full-window dialog with a WebView, a spinner and a bottom bar that holds an exit button.
 * If NetStateManager reports no connection, it shows a plain notice instead. Navigation inside the
 * page passes through the inner WebViewClient, which turns links beginning with "exchange" into
 * native confirmation or input prompts instead of loading them. Each prompt leads to one of three
 * exchange methods: these show a modal spinner, post the IMSI, channel id, a fixed ProID and a key
 * or code on a background thread, then return to the main looper to read the reply. Successful
 * replies become integer pairs passed to IAPJni.sendDuihuanPackage and are reported with toasts or
 * alert dialogs.
 */
package com.obdaren.zjkb.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvidex.RoundTheWorldAnd.qq.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.IAPJni;
import org.cocos2dx.cpp.TelephoneUtils;
import org.json.JSONObject;

public class WebViewDialog extends Dialog {

	/**
	 * Stays null when the device was offline at construction, which is why onKeyDown checks it
	 * before using the page history.
	 */
	WebView mWebView = null;
	private String urp = "";
	private String mUrl ;
	/**
	 * Created only in the online branch together with mWebView, and the client that shows and
	 * hides it is attached only there as well.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Kept so the background threads can hand an Activity to TelephoneUtils.getChannelID.
	 */
	private Activity activity;

	final Runnable mnewtoast = new Runnable() {
		public void run() {
			Toast.makeText(getContext(), "使用三分钟即可获得积分", Toast.LENGTH_LONG)
					.show();
		}
	};

	final Runnable mMakeNotice = new Runnable() {
		public void run() {
			Toast.makeText(getContext(), "应用已经开始下载", Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mDuplicateDownload = new Runnable() {
		public void run() {
			Toast.makeText(getContext(), "该应用已经在下载中，不需重复下载",
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mInstalledApp = new Runnable() {
		public void run() {
			Toast.makeText(getContext(), "该应用已经安装过", Toast.LENGTH_SHORT)
					.show();
		}
	};

	public WebViewDialog(Context context, String url) {
		super(context);
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here.
		activity = (Activity)context;
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUrl = url;

		RelativeLayout contentLayout = new RelativeLayout(getContext());


		// Connectivity is checked only once here; if loading fails later, the failure is handled
		// by onReceivedError instead.
		if (NetStateManager.isOnline(getContext())){
			mWebView = new WebView(getContext());
			// The custom client drives the spinner and intercepts link navigation; see
			// QMWebViewClient.
			mWebView.setWebViewClient(new QMWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.setVerticalScrollBarEnabled(false);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

			mProgressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleLarge);
			mProgressBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mProgressBar.setLayoutParams(layoutParams);

			// The order of addView sets the drawing order: the WebView goes in first, so the
			// centered spinner and the bottom bar are drawn on top of it.
			contentLayout.addView(mWebView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			contentLayout.addView(mProgressBar);
			contentLayout.addView(getBottomToolsBar());
			setContentView(contentLayout);
			// Loading starts only after the views are in place and the client is set, so the first
			// onPageStarted has a spinner to show.
			mWebView.loadUrl (mUrl);
		}else{
			// Offline branch: a centered message on white plus the same bottom bar, so the exit
			// button still closes the dialog.
			TextView mTextView = new TextView(getContext());
			mTextView.setText("连接失败,请检查网络或返回重试");
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentLayout.addView(mTextView,layoutParams1);
			contentLayout.setBackgroundColor(Color.WHITE);
			contentLayout.addView(getBottomToolsBar());
			setContentView(contentLayout);
		}
		// Applied after setContentView so the dialog window fills the screen instead of wrapping
		// its content.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 处理返回键
		// Back first walks the WebView history, and closes the dialog only when there is no
		// earlier page or no WebView at all. All other keys fall through to the default Dialog
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a bar 44 dp tall, converted to pixels by DensityUtil, pinned to the bottom of the
	 * RelativeLayout it is added to. Its only control is the exit button, which dismisses this
	 * dialog.
	 */
	private View getBottomToolsBar(){
		RelativeLayout bottomlayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						DensityUtil.DipToPixels(getContext(), 44));
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomlayout.setBackgroundResource(R.drawable.lcwx_banner);
		bottomlayout.setLayoutParams(layoutParams2);

		LinearLayout toolsLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		toolsLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomlayout.addView(toolsLayout, layoutParams);

		ImageButton button = new ImageButton(getContext());
		button.setBackgroundResource(android.R.color.transparent);
		button.setImageResource(R.drawable.lcwx_exit);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A weight of 1 gives the button all the spare width of the horizontal row.
		layoutParams1.weight = 1;
		toolsLayout.addView(button,layoutParams1);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewDialog.this.dismiss();
			}
		});
		// Swaps in the pressed image on ACTION_DOWN and restores the normal one on ACTION_UP.
		// Returning false leaves the event unconsumed, so the click listener above still fires.
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				ImageButton btnView;
				btnView = (ImageButton)v;
				if( btnView.isEnabled())
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						btnView.setImageResource(R.drawable.lcwx_exit_on);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						btnView.setImageResource(R.drawable.lcwx_exit);
					}
				}
				return false;
			}
		});
		return bottomlayout;
	}

	/**
	 * Sends key as "aid" to the eggs endpoint and treats the response body as a plain result code.
	 */
	public void exchange_zajindan(final String key){
		final ProgressDialog loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("处理中...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// The request runs on its own thread; the Handler on the main looper brings the result
		// back to the UI thread, where the spinner, toasts and dialogs may be touched.
		new Thread() {
			@Override
			public void run() {
				String res = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("aid", key);
					params.put("ProID", "19");
					params.put("imsi", TelephoneUtils.getIMSI(getContext()));
					params.put("ChannelID", "" + TelephoneUtils.getChannelID(activity, "channelId"));
					res = ApiClient.http_post("http://api.lottery.example:9448/hqxxyAct/eggs/isExchange.php",params,null);
				} catch (Exception e) {
				}

				// res stays null if building the parameters or ApiClient.http_post throws; a null
				// result matches none of the codes and ends in the generic retry toast.
				final String result = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						// Codes "3", "4" and "5" each send two packages with fixed amounts (for
						// "3": (10, 200) then (20, 10)), confirm with a toast and an alert, and
						// close this dialog. Code "0" reports that nothing can be exchanged and
						// leaves the dialog open.
						if ("3".equals(result)){
							IAPJni.sendDuihuanPackage(10, 200);
							IAPJni.sendDuihuanPackage(20, 10);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x200 苹果*10").show();
							WebViewDialog.this.dismiss();
						}else if ("4".equals(result)){
							IAPJni.sendDuihuanPackage(10, 100);
							IAPJni.sendDuihuanPackage(20, 5);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x100 苹果*5").show();
							WebViewDialog.this.dismiss();
						}else if ("5".equals(result)){
							IAPJni.sendDuihuanPackage(10, 20);
							IAPJni.sendDuihuanPackage(20, 2);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x20 苹果*2").show();
							WebViewDialog.this.dismiss();
						}else if ("0".equals(result)){
							Toast.makeText(getContext(), "兑换失败,暂无奖品可以兑换", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getContext(), "兑换失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Sends the code the player typed as "awardCode" and expects a JSON object with status, type,
	 * number and note. Unlike the other two exchange methods, it leaves this dialog open after a
	 * success.
	 */
	public void exchange_duihuan(final String awardCode){
		final ProgressDialog loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("处理中...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					String imsi = TelephoneUtils.getIMSI(getContext());
					String ChannelID = "" + TelephoneUtils.getChannelID(activity, "channelId");

					params.put("imsi", imsi);
					params.put("ProID", "19");
					params.put("ChannelID", ChannelID);
					params.put("awardCode", awardCode);
					String res = ApiClient.http_post("http://api.lottery.example:9448/hqxxyAct/Exchange/isExchange.php", params, null);

					// These defaults apply when the body is null or empty: status -99 then reaches
					// the default branch and shows the retry toast.
					int status  = -99;
					String type = "";
					int number = 0;
					String note = "";

					if( res != null && !"".equals(res) )
					{
						JSONObject jsonObj = new JSONObject(res);

						// optInt returns 0 when the key is missing or not numeric, so a reply
						// without a status is handled as case 0.
						status = jsonObj.optInt("status");
						type = jsonObj.optString("type");
						number = jsonObj.optInt("number");
						note = jsonObj.optString("note");
					}

					Log.i("tester", "status = "+status + "\ntype = "+type + "\nnumber = "+number + "\nnote = "+note);

					final int fStatus = status;
					final String fType = type;
					final String fNote = note;
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							switch( fStatus )
							{
							case 1: //有效
								// type lists the awards as "kind,amount" pairs separated by "|".
								// For "10,200|20,10" the loop makes two calls:
								// sendDuihuanPackage(10, 200), then sendDuihuanPackage(20, 10).
								String[] awards = fType.split("\\|");
								Log.i("tester", "awards="+awards[0]);
								for( int i = 0; i < awards.length; i++  )
								{
									String[] award = awards[i].split(",");
									int awardType = Integer.parseInt(award[0]);
									int number =  Integer.parseInt(award[1]);
									IAPJni.sendDuihuanPackage(awardType, number);
								}
								Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
								break;

							case -1: //无效
								Toast.makeText(getContext(), "抱歉，无效兑换码", Toast.LENGTH_SHORT).show();
								break;

							case 0: //该兑换码已使用
								Toast.makeText(getContext(), "该兑换码已使用", Toast.LENGTH_SHORT).show();
								break;

							// Status 2 shows no toast of its own; the player sees only the note
							// shown below.
							case 2: //兑换码不可兑换
								//不做处理，只显示后面的Note
								break;

							default:
								Toast.makeText(getContext(), "兑换失败,请稍后重试", Toast.LENGTH_SHORT).show();
								break;
							}

							// A non-blank note is shown in an alert after every status, whether
							// success or failure, so the server can attach its own explanation.
							if( !"".equals(fNote.trim()) )
							{
								new AlertDialog.Builder(getContext()).setMessage(fNote.trim()).create().show();
							}
						}
					});
				} catch (Exception e) {
					// A failure while posting, or while building the JSONObject, lands here; the
					// spinner is still dismissed on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							Toast.makeText(getContext(), "兑换失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Same request and reply handling as exchange_zajindan, but against the award endpoint and
	 * with more result codes. "6" and "7" each send a single package, while "8" and "9" only show
	 * a message and close the dialog, with no IAPJni call.
	 */
	public void exchange_zhuanpan(final String key){
		final ProgressDialog loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("处理中...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String res = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("aid", key);
					params.put("ProID", "19");
					params.put("imsi", TelephoneUtils.getIMSI(getContext()));
					params.put("ChannelID", "" + TelephoneUtils.getChannelID(activity, "channelId"));
					res = ApiClient.http_post("http://api.lottery.example:9448/hqxxyAct/award/isExchange.php",params,null);
				} catch (Exception e) {
				}

				// As in exchange_zajindan, a request that throws leaves result null, which leads
				// to the retry toast.
				final String result = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						if ("3".equals(result)){
							IAPJni.sendDuihuanPackage(10, 200);
							IAPJni.sendDuihuanPackage(20, 10);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x200 苹果*10").show();
							WebViewDialog.this.dismiss();
						}else if ("4".equals(result)){
							IAPJni.sendDuihuanPackage(10, 100);
							IAPJni.sendDuihuanPackage(20, 5);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x100 苹果*5").show();
							WebViewDialog.this.dismiss();
						}else if ("5".equals(result)){
							IAPJni.sendDuihuanPackage(10, 20);
							IAPJni.sendDuihuanPackage(20, 2);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石x20 苹果*2").show();
							WebViewDialog.this.dismiss();
						}else if ("6".equals(result)){
							IAPJni.sendDuihuanPackage(10, 10);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了砖石×10").show();
							WebViewDialog.this.dismiss();
						}else if ("7".equals(result)){
							IAPJni.sendDuihuanPackage(20, 2);
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了苹果*2").show();
							WebViewDialog.this.dismiss();
						}else if ("8".equals(result)){
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了必杀×3").show();
							WebViewDialog.this.dismiss();
						}else if ("9".equals(result)){
							Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(getContext()).setMessage("您成功兑换了必杀×3").show();
							WebViewDialog.this.dismiss();
						}else if ("0".equals(result)){
							Toast.makeText(getContext(), "兑换失败,暂无奖品可以兑换", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getContext(), "兑换失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Ties page loading to the spinner and routes "exchange" links to the native exchange flow.
	 */
	private class QMWebViewClient extends WebViewClient {

		public QMWebViewClient (){
			super();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// bringToFront moves the spinner to the end of the RelativeLayout's child order, so it
			// is drawn above both the WebView and the bottom bar.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			// Replaces the whole content view with an error notice. The WebView and the bottom bar
			// leave the screen, so the back key is then the way out of the dialog.
			RelativeLayout errorLayout = new RelativeLayout(getContext());
			TextView errorText = new TextView(getContext());
			errorText.setText("***连接失败,请检查网络或返回重试***");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			errorLayout.addView(errorText,layoutParams);
			errorLayout.setBackgroundColor(Color.WHITE);
			setContentView(errorLayout);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("exchange")){
				if ( url.length() > 11 ){
					final String key = url.substring(11);
					// Key "1" asks for confirmation before calling exchange_zajindan; key "4" does
					// the same for exchange_zhuanpan.
					if("1".equals(key)){
						Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("确认兑换奖品？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										exchange_zajindan(key);
									}
								}).setNegativeButton("取消", null).create();
						alertDialog.show();
					}else if("2".equals(key)){
						final EditText edit=new EditText(getContext());
						Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("兑换码兑换").setView(edit)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Concatenating with "" turns the Editable into a String,
										// and an empty field is rejected here before any request
										// is made.
										String awardCode = ""+edit.getText();
										if ( awardCode.equals("") ){
											Toast.makeText(getContext(), "兑奖码不能为空", Toast.LENGTH_SHORT).show();
										}else{
											exchange_duihuan(awardCode);
										}

									}
								}).setNegativeButton("取消", null).create();
						alertDialog.show();
					}else if ("4".equals(key)){
						Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("确认兑换奖品？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										exchange_zhuanpan(key);
									}
								}).setNegativeButton("取消", null).create();
						alertDialog.show();
					}
				}
			}else{
				// Every other URL is loaded in this same WebView; returning true below tells the
				// WebView not to handle the navigation itself.
				view.loadUrl(url);
			}
			return true;
		}
	}
}
