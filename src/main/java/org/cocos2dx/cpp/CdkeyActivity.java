/*
 * Shows a transparent-themed screen where the player types a redemption code and submits it.
 * onCreate registers this activity with IAPJni, then calls prepareUI, which must come before the
 * listeners are attached because it fills the button and text-field fields they use. The close
 * button finishes the activity, while the submit button rejects empty input with a toast and
 * otherwise hands the text to IAPJni.verifyCDKey.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvidex.RoundTheWorldAnd.qq.R;

public class CdkeyActivity extends Activity
{

	private Button closeBtn;
	private Button getBtn;
	private EditText cdkeyEt;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme( R.style.Transparent );
		setContentView ( R.layout.cdkey_activity );
		IAPJni.setCDKActivity( this );
		prepareUI();

		closeBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					finish ( );
				}
			});
		getBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					if("".equals(cdkeyEt.getText().toString()))
					{
						Toast.makeText(CdkeyActivity.this, "请输入激活码！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						String cdkey = cdkeyEt.getText().toString();
						IAPJni.verifyCDKey ( cdkey );	
					}
				}
			});		
	}
	
	@Override
	protected void onDestroy ( )
	{
		super.onDestroy ( );
	}

	private void prepareUI() 
	{
		View v = findViewById(R.id.AutoScrollLayout);
		// setAlpha(50) on a 0–255 scale leaves the background about one fifth opaque.
		v.getBackground().setAlpha(50);

		closeBtn = (Button) findViewById( R.id.close_btn );
		getBtn = (Button) findViewById ( R.id.get_btn );
		cdkeyEt = ( EditText ) findViewById ( R.id.cdkey_edittext );
	}	
	
}
