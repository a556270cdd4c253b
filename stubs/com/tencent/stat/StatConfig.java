// Stand-in for Tencent MTA's configuration: the MTA id of this install, made once and kept in
// the app's preferences.
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {

	public static String getMid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mta", Context.MODE_PRIVATE);
		if (!prefs.contains("mid")) {
			prefs.edit().putString("mid", UUID.randomUUID().toString()).commit();
		}
		return prefs.getString("mid", "");
	}
}
