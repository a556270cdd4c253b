package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class TelephoneUtils {

	/** The subscriber id of a ready SIM, else "". */
	public static String getIMSI(Context context) {
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
		}
		return imsi;
	}

	/** The manifest's integer meta-data of that name, as text; "0" when it can't be read. */
	public static String getChannelID(Context context, String name) {
		int value = 0;
		try {
			value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(value);
	}
}
