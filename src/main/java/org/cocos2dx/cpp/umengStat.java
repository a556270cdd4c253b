/*
 * Sends game statistics from a comma-separated report string to Umeng. reportData takes
 * "type,data1,data2,data3", and any string with fewer than four fields throws an index error that
 * its catch absorbs. Types 1, 2 and 3 report level start, fail and finish, with data1 as the
 * level. Type 7 sends a "showshop" event holding the shop name and a quantity of 1.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class umengStat{
	public void umengStat(){
	}
	
	/**
	 * Example: "3,12,0,0" parses type 3 and calls finishLevel("12").
	 */
	public void reportData(String str){
		try {
			String []strArr = str.split(",");
			if(strArr.length == 0)return;
			int dataType = Integer.valueOf(strArr[0]);
			String data1 = strArr[1];
			String data2 = strArr[2];
			String data3 = strArr[3];

			switch(dataType){
				case 1:
					//开始关卡
					startLevel(data1);
				break;
				case 2:
					//关卡失败
					failLevel(data1);
				break;
				case 3:
					//完成关卡
					finishLevel(data1);
				break;
				case 5:
					String propsName = IAPUtil.getPropsName(Integer.valueOf(data2));
				break;
				case 7:
					//打开商店
					String shopName = IAPUtil.getShopName(Integer.valueOf(data1));
					HashMap<String,String> mapshop = new HashMap<String, String>();
					mapshop.put("type", shopName);
					mapshop.put("quantity", "1");
					MobclickAgent.onEvent(IAPJni.getContext(), "showshop", mapshop);
				break;
			}
		}catch (Exception e){

		}
	}
	
	private void startLevel(String strLevel){
		Log.e("reportAPI:",strLevel);
		// Level events reach UMGameAgent only when IAPJni.umengEnabled is exactly 1; the log line
		// is written either way.
		if(IAPJni.umengEnabled == 1)
			UMGameAgent.startLevel(strLevel);
	}
	
	private void failLevel(String strLevel){
		Log.e("reportAPI:",strLevel);
		if(IAPJni.umengEnabled == 1)
			UMGameAgent.failLevel(strLevel);
		// A non-numeric level throws here after the event is sent, and the exception ends
		// reportData through its catch.
		int levelId = Integer.parseInt(strLevel);
	}
	
	private void finishLevel(String strLevel){
		Log.e("reportAPI:",strLevel);
		if(IAPJni.umengEnabled == 1)
			UMGameAgent.finishLevel(strLevel);
		int levelId = Integer.parseInt(strLevel);
	}
	
	private void pay(double cash, int coins){
		UMGameAgent.pay(cash, coins, 1);
	}
}
