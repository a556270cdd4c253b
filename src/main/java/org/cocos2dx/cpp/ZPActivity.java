/*
 * Starts background HTTP requests for the wheel and exchange activities. The constants name
 * activity types and request keys for HttpThread. Each method configures a new HttpThread and runs
 * it on its own thread, so it returns before any response arrives.
 */
package org.cocos2dx.cpp;

public class ZPActivity {

	public static final String Act_Zhuanpan = "ZhuanPan";//转盘活动
	public static final String Act_DuiHuan = "DuiHuan";//兑换
	public static final String Act_Kefu = "kefu";
	
	public static final String Post_status = "status";
	public static final String Post_getCode = "getCode";
	public static final String Post_getAward = "getAward";
	public static final String Post_click = "click";
	public static final String Post_exchange= "exchange";

	public static final String Post_feedback = "feedback";

	/**
	 * Sends the getCode request for the wheel activity, with the given award code.
	 */
	public void getCode(String awardCode){
		HttpThread myThread = new HttpThread();
		myThread.setKey(ZPActivity.Post_getCode);
		myThread.setActType(ZPActivity.Act_Zhuanpan);
		myThread.setAwardCode(awardCode);
		Thread thread = new Thread(myThread);
		thread.start();
	}

	public void getDuiHuanStatus(){
		HttpThread myThread = new HttpThread();
		myThread.setKey(ZPActivity.Post_status);
		myThread.setActType(ZPActivity.Act_DuiHuan);
		Thread thread = new Thread(myThread);
		thread.start();
	}

}
