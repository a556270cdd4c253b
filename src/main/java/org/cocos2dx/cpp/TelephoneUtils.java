package org.cocos2dx.cpp;

import android.content.Context;

/**
 * The lottery's and the posts' view of the device and app facts that IAPUtil already reads; the
 * context is always this app's, so the facts are the same whichever one is passed.
 */
public class TelephoneUtils {

	/** The subscriber id of a ready SIM, else "". */
	public static String getIMSI(Context context) {
		// The context is ignored; IAPUtil reads from the app it was set up with.
		return IAPUtil.getIMSI();
	}

	/** The manifest's integer meta-data of that name, as text; "0" when it can't be read. */
	public static String getChannelID(Context context, String name) {
		// Example: meta-data 1001 gives "1001".
		return String.valueOf(IAPUtil.getChannelID(name));
	}
}
