/*
 * Static helpers for the update flow: device and SIM identifiers, the app's version code and
 * channel meta-data, and creating and deleting the update file. Every lookup uses AutoUpdate's
 * stored context, so AutoUpdate.init must run first. Failures return a default value instead of
 * throwing.
 */
package cn.torlanex.autoupdate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class UpdateUtils {
	public static final String versionUrl = "http://game-update.example/updateGame/index.php";
	public static final String RES_LOAD_FOLDER = File.separator + "sdcard"
			+ File.separator + "hqxxy" + File.separator;
	public static File updateDir = null;
	public static File updateFile = null;
	
	/**
	 * True only when the SIM reports SIM_STATE_READY; any exception gives false.
	 */
	public static boolean isCanUseSim()
	{
		
		boolean is = false;
		try 
		{
			TelephonyManager mTelephonyManager = (TelephonyManager) AutoUpdate.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			is = TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
        
        return is;
		
	} 
	
	/**
	 * The subscriber id is read only when the SIM is ready; otherwise, or on an exception, the
	 * empty default is returned.
	 */
	public static String getIMSI() {
		String IMSI = "";
		if (isCanUseSim() == true)
		{
			try 
			{
				TelephonyManager telephonyManager = (TelephonyManager) AutoUpdate.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
				IMSI = telephonyManager.getSubscriberId();
			}
			catch (Exception e) 
			{
				
			}
			
		}
		return IMSI;
	}
	
	public static String getIMEI() {
		String IMEI = "";
		try 
		{
			TelephonyManager telephonyManager = (TelephonyManager) AutoUpdate.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
		}
		catch (Exception e) 
		{
			
		}
		
		return IMEI;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode() {
		int i = 0;
		try {
			PackageInfo pi = AutoUpdate.getInstance().getContext().getPackageManager()
					.getPackageInfo(AutoUpdate.getInstance().getContext().getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}
	

	// 读取 meta-data 中的渠道号
	public static int getChannelID(String name) {
		// Reads an int meta-data entry, giving 0 when there is no meta-data bundle, the key is
		// absent or the lookup fails.
		int value = 0;
		try {
			ApplicationInfo appInfo = AutoUpdate.getInstance().getContext().getPackageManager()
					.getApplicationInfo(AutoUpdate.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData != null ? appInfo.metaData.getInt(name) : 0;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Works only with external storage mounted. It stores the folder and folder/fileName.apk in
	 * the shared static fields, creates them if absent, and also returns true when the file
	 * already existed.
	 */
	public static boolean createFile(String folder, String fileName) {
		boolean isCreateSuccess = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(folder + "/");
			updateFile = new File(folder + "/" + fileName + ".apk");

			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
					return isCreateSuccess;
				}
			}
			isCreateSuccess = true;
		}
		return isCreateSuccess;

	}

	/**
	 * File.delete removes a directory only when it is empty.
	 */
	public static void delFile(String folder) {
		File fileDir = new File(folder);
		if (fileDir.exists()) {
			fileDir.delete();
		}

	}
}
