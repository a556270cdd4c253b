/*
 * Static helpers that read device, SIM, network and package details through IAPJni.getContext(),
 * plus lookup tables that map game ids to display names and to payment calls. Most readers catch
 * exceptions and fall back to an empty string, 0, null or false, so callers get a default value
 * rather than an error; getIMEI and getLocalMacAddress can still return null.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class IAPUtil{
	
 
	/**
	 * Maps a shop id to the pay id given to IAPJni.pay. Ids 1–5 and 10 pass through unchanged,
	 * while others are remapped, e.g. 6→9, 8→7, 14→6 and 19→15. Ids without a case, such as 7, 9
	 * or 13, do nothing. The handled ids are the same as getShopName's, except 0.
	 */
	public static void getMobilePayCode(int paycode)
	 {

		switch (paycode) {
		case 1:

			IAPJni.pay(1);
		    break;
		case 2:

			IAPJni.pay(2);
		    break;
		case 3:

			IAPJni.pay(3);
		    break;
		case 4:

			IAPJni.pay(4);
		    break;
		case 5:

			IAPJni.pay(5);
		    break;

		case 6:

			IAPJni.pay(9);
		    break;
		case 8:

			IAPJni.pay(7);
		    break;
		case 10:

			IAPJni.pay(10);
		    break;
		case 11:

			IAPJni.pay(8);
		    break;
		case 12:

			IAPJni.pay(11);
		    break;
		case 14:

			IAPJni.pay(6);
		    break;
		case 15:

			IAPJni.pay(12);
		    break;
		case 16:

			IAPJni.pay(13);
		    break;
		case 17:

			IAPJni.pay(14);
		    break;
		case 19:

			IAPJni.pay(15);
		    break;
		    
		default:
		    break;
		}
	}	
	
	/**
	 * Reads the application label from the package manager; returns "" on any failure.
	 */
	public static String getGameName() {
		String GameName="";
		
		PackageManager packageManager=null;
		PackageInfo packageInfo=null;
		try {
			packageManager=IAPJni.getContext().getPackageManager();
			packageInfo=packageManager.getPackageInfo(IAPJni.getContext().getPackageName(), 0);
			GameName=packageInfo.applicationInfo.loadLabel(packageManager).toString();
		} catch (Exception e) {
			
		}
		return GameName;
	}
	
	/**
	 * Returns the manifest versionName, or "" if the lookup throws.
	 */
	public static String getVersionName() {
		String versionName="";
		
		PackageManager packageManager=null;
		PackageInfo packageInfo=null;
		try {
			packageManager=IAPJni.getContext().getPackageManager();
			packageInfo=packageManager.getPackageInfo(IAPJni.getContext().getPackageName(), 0);
			versionName=packageInfo.versionName;
		} catch (Exception e) {
			
		}
		return versionName;
	}

	/**
	 * Keyed by the same shop ids as getMobilePayCode, with 0 naming the shop itself; unknown ids
	 * give "".
	 */
	public static String getShopName(int shopId) {
		String shopName="";
		switch(shopId){
			case 0:
				shopName="商店";
			break;
			case 1:  
				shopName="300砖石";
				break;  
			case 2:  
				shopName="600钻石";
				break;
			case 3:  
				shopName="1500钻石";
				break;
			case 4:  
				shopName="苹果+1";
				break;
			case 5:  
				shopName="苹果+5";
				break;
			case 6:  
				shopName="定点消除";
				break;
			case 8:  
				shopName="任意交换";
				break;
			case 10:  
				shopName="十字消除";
				break;
			case 11:  
				shopName="重置棋盘";
				break;
			case 12:  
				shopName="沙漏";
				break;
			case 14:  
				shopName="上限+1";
				break;
			case 15:  
				shopName="畅游海轮包";
				break;
			case 16:  
				shopName="闯关必备箱";
				break;
			case 17:  
				shopName="豪华环球袋";
				break;			
			case 19: 
				shopName="限时礼包";
				break;
			default:
				break;
		}
		return shopName;
	}	
	
	/**
	 * Covers prop ids 1 to 9; any other id gives "".
	 */
	public static String getPropsName(int propsId) {
		String propsName="";
		switch(propsId){
			case 1:  
				propsName="定点消除";
				break;  
			case 2:  
				propsName="五彩炸弹";
				break;
			case 3:  
				propsName="任意交换";
				break;
			case 4:  
				propsName="迷你炸弹";
				break;
			case 5:  
				propsName="十字炸弹";
				break;
			case 6:  
				propsName="重置棋盘";
				break;
			case 7:  
				propsName="沙漏";
				break;
			case 8:
				propsName="加3回合";
				break;
			case 9:
				propsName="加10秒";
				break;				
				
			default:

				break;
		}
		return propsName;
	}	
	
	/**
	 * Maps a server error code, passed as its string form such as "-302", to a message; unknown
	 * codes give "". code must not be null.
	 */
	public static String getTips(String code) {
		String retTips="";
		if(code.equals("-104"))
			retTips = "需要连接网络";
		else if(code.equals("-107"))
			retTips = "非法请求";
		else if(code.equals("-301"))
			retTips = "该挖掘点正在挖掘";
		else if(code.equals("-302"))
			retTips = "今天的挖掘次数已达上限";
		else if(code.equals("-303"))
			retTips = "该挖掘点未开始挖掘";
		else if(code.equals("-304"))
			retTips = "未到收获时间";
		else if(code.equals("-305"))
			retTips = "有动物已经在工作了";
		else if(code.equals("-400"))
			retTips = "今天已领取完毕，请明天再来";
		else if(code.equals("-401"))
			retTips = "未到领取时间";
		else if(code.equals("-999"))
			retTips = "正在获取数据";
		return retTips;
	}
	

	/**
	 * True only when the SIM reports SIM_STATE_READY; any other state or any exception gives
	 * false.
	 */
	public static boolean isCanUseSim() {
		try {

			TelephonyManager telephonyManager = (TelephonyManager) IAPJni
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

	/** 
	 * 获取国际移动用户识别码(IMSI) 	 
	 */
	public static String getIMSI(){
		String IMSI = "";
        // Without a ready SIM the subscriber id is never queried and "" is returned.
        if(!isCanUseSim()) return IMSI;
        
        TelephonyManager telephonyManager=null;
		try {
			telephonyManager = (TelephonyManager) IAPJni.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			IMSI =telephonyManager .getSubscriberId();
		} catch (Exception e) {

		}
		// A null subscriber id is also turned into "", so callers can call length() on the result.
		return IMSI != null ? IMSI : "";
	}	
	
	/** 
	 * 获取国际移动设备身份码(IMEI) 	 
	 */
	public static String getIMEI(){ 
		// Unlike getIMSI, a null result from getDeviceId is returned as null; "" comes back only
		// if the lookup throws.
		String IMEI="";
        TelephonyManager telephonyManager=null;
		try {
			telephonyManager = (TelephonyManager) IAPJni.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			IMEI=telephonyManager.getDeviceId();
		} catch (Exception e) {

		}
		return IMEI;	 
	}
	
	/**
	 * 运营商ID
	 */
	public static int getProvidersID() {
		// Defaults to 1 when there is no IMSI or its prefix is unmatched. The first five digits
		// choose the group, e.g. an IMSI starting 46002 gives 5. The IMSI is expected to start
		// with at least five digits, because parseInt here is not guarded.
		int ProvidersID=1;
		if(IAPUtil.getIMSI().length()>0){
	        int providerId = Integer.parseInt(getIMSI().substring(0, 5));
	        switch(providerId){
	        case 46001:
	        case 46006:
	        	//联通
	        	ProvidersID= 6;
	        	break;
	        case 46000:
	        case 46002:
	        case 46007:
	        case 46020:	
	        	//移动
	        	ProvidersID= 5;
	        	break;
	        case 46003:
	        case 46005:
	        	//电信
	        	ProvidersID= 7;
	        	break;
	       default:
	    	   break;
	        }
		}
		return ProvidersID ;
	}

    /**
     * Uses the context passed in, not IAPJni's. It falls back from device id to MAC address, then
     * to ANDROID_ID, each step only when the previous value equals "". A null device id is not
     * replaced. Returns null if anything throws.
     */
    public static String getDeviceInfo(Context context) {  
        try{  
          JSONObject json = new JSONObject();  
          TelephonyManager tm = (TelephonyManager) context  
              .getSystemService(Context.TELEPHONY_SERVICE);  
          String device_id = tm.getDeviceId();  
            
          WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
            
          String mac = wifi.getConnectionInfo().getMacAddress();  
          json.put("mac", mac); 
            
          if( "".equals(device_id) ){  
            device_id = mac;  
          }  
            
          if( "".equals(device_id) ){  
            device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);  
          }  
            
          json.put("device_id", device_id);  
  
          return json.toString();  
        }catch(Exception e){  
          e.printStackTrace();  
        }  
          
        return null;  
      }   
    
    
    /**
    * 是否联网
    */
   public static boolean isNetworkAvailable() {
       try {
           ConnectivityManager manager = (ConnectivityManager)IAPJni.getContext()
                   .getSystemService(Context.CONNECTIVITY_SERVICE);
           if (manager != null) {
               NetworkInfo[] netinfo = manager.getAllNetworkInfo();
               if (netinfo != null) {
                   for (int i = 0; i < netinfo.length; i++) {
                       if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                           return true;
                       }
                   }
                   return false;
               }

           }
           return false;
       } catch (Exception e) {
           return false;
       }
   }
    
	/**
	 * 获取MAC地址
	 */
	public static String getLocalMacAddress() {  
    	// Stays null if the Wi-Fi service or its connection info cannot be read, since the
    	// exception is swallowed.
    	String macAddress=null;
    	try {
    		 WifiManager wifiManager=(WifiManager) IAPJni.getContext().getSystemService(Context.WIFI_SERVICE);
  	         WifiInfo wifiInfo=wifiManager.getConnectionInfo();
  	         macAddress=wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
       return macAddress;  
    } 
	
	/**
	 * 当前版本号
	 */
	public static int getVersionCode() {
		// Gives 0 only when the package is not found; other exceptions are not caught here.
		int versionCode=0;
		try {
			PackageInfo pi=IAPJni.getContext().getPackageManager().getPackageInfo(IAPJni.getContext().getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	

	/**
	 * 获取渠道编号
	 */
	public static int getChannelID(String key) {
		// Reads an int from the manifest meta-data under the given key; a missing bundle gives 0,
		// and Bundle.getInt also gives 0 for an absent key.
		int channelId = 0; 
	    
	    try { 
	        ApplicationInfo appInfo = IAPJni.getContext().getPackageManager().getApplicationInfo(IAPJni.getContext().getPackageName(),
	        		PackageManager.GET_META_DATA); 
	        channelId = appInfo.metaData != null ? appInfo.metaData.getInt(key) : 0;
	        
	    } catch (PackageManager.NameNotFoundException e) { 
	        e.printStackTrace(); 
	    } 
	    
	    return channelId;
	}
	

}
