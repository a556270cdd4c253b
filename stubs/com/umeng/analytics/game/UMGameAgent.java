// Stand-in for umeng's game analytics (its service is not rebuilt): it keeps the events it
// receives in MobclickAgent.events.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

	public static void init(Context context) {
		events.add("init");
	}

	public static void startLevel(String level) {
		events.add("startLevel " + level);
	}

	public static void failLevel(String level) {
		events.add("failLevel " + level);
	}

	public static void finishLevel(String level) {
		events.add("finishLevel " + level);
	}

	public static void pay(double cash, int coins, int source) {
		events.add("pay " + cash + " " + coins + " " + source);
	}
}
