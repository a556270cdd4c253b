/*
 * Acts only on PACKAGE_ADDED broadcasts. It logs the added package's data string and asks the
 * package manager for that package's launch intent, and any exception from the lookup is
 * swallowed.
 */
package cn.torlanex.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class AutoUpdateInstalled extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) // 接收安装广播
				{
					String packageName = intent.getDataString();
					Log.e("onReceive", "安装了:" + packageName + "包名的程序");
					System.out.println("安装了:" + packageName + "包名的程序");
					PackageManager pm = context.getPackageManager();
					Intent appIntent = new Intent();
					try 
					{
						appIntent = pm.getLaunchIntentForPackage(packageName);
					}
					catch (Exception e) 
					{
						
					}
					
				}

			}
			

}
