/*
 * Runs an in-app update flow as a single shared instance. checkUpdate sends device and version
 * data from a worker thread. checkUpdateComplete parses the JSON reply and posts the update
 * details. Download, pause, resume, retry and install requests go through AutoUpdateHandler, so
 * they run on the main looper. One BeanDownload is shared between the main thread and
 * DownloadThread, which reports back by posting refreshProgress; progress, failure and completion
 * go out through native methods. init must be called first, because the handler, context and
 * activity are only set there.
 */
package cn.torlanex.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.torlanex.autoupdate.utils.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class AutoUpdate 
{
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile AutoUpdate _instance;
	/**
	 * Set when a completed download is handed to installDownload, so repeated refreshes in the
	 * completed state install only once.
	 */
	private boolean isInstalling = false;// 是否正在安装
	private BeanDownload bean;
	private Activity _activity;
	private Context _context;
	private String _versionUrl;
	private int _reqNet;
	private String _downloadUrl;
	private String _packageName;
	private String _fileMd5;
	
	private   AutoUpdateHandler handler;
	
	private AutoUpdate()
	{
		
	}
	public static AutoUpdate getInstance()
	{
		if (_instance == null) 
		{ 
            synchronized (AutoUpdate.class) 
            { 
                if (_instance == null) 
                {  
                	_instance = new AutoUpdate(); 
                    
                }
            } 
        }
        return _instance;
        
	}
	
	public Context getContext()
	{
		return _context;
	}
	
	public int getReqNet()
	{
		return _reqNet;
	}
	
	public String getVersionUrl()
	{
		return _versionUrl;
	}
	
	/**
	 * AutoUpdateHandler's constructor and every UpdateUtils lookup read the context stored here,
	 * so this must run before them.
	 */
	public void init(Activity activity,Context context,int reqNet,String versionUrl)
	{
		_activity=activity;
		_context=context;
		_reqNet=reqNet;
		_versionUrl=versionUrl;
		
		// The handler binds to the main looper through _context, so this line must follow the
		// assignment above.
		handler = new AutoUpdateHandler();
		
	}
	
	/**
	 * Builds the request from channel id, IMEI, IMSI and version code and runs an UpdateThread on
	 * a new thread. Any exception while building the request is dropped, and then no request is
	 * sent.
	 */
	public void checkUpdate()
	{
		try
		{
			UpdateThread t = new UpdateThread();
			JSONObject json = new JSONObject();
			json.put("ChannelID", UpdateUtils.getChannelID("channelId"));
			json.put("IMEI", UpdateUtils.getIMEI());
			json.put("IMSI", UpdateUtils.getIMSI());
			json.put("APPVersion", UpdateUtils.getVersionCode());
			t.setParams(json.toString());
			Thread thread = new Thread(t);
			thread.start();
		}
		catch (Exception e) 
		{
			
		}
		
	}
	
	/**
	 * isUpdate, isMust, APPVersion, apkSize, downloadUrl and updateLog are required; a missing key
	 * or bad JSON throws, is logged, and nothing is posted. fileMd5 and packageName are optional
	 * and are lower-cased.
	 */
	public void checkUpdateComplete(String result)
	{
		Log.e("httpRequest:", result);
		try 
		{
			JSONObject json = new JSONObject(result);
			int isUpdate = json.getInt("isUpdate");
			int isMust = json.getInt("isMust");
			int appVersion = json.getInt("APPVersion");
			String appSize = json.getString("apkSize");
			_downloadUrl = json.getString("downloadUrl");
			String updateLog = json.getString("updateLog");
			if (json.has("fileMd5")) {
				_fileMd5 = json.getString("fileMd5").toLowerCase();
			}else {
				_fileMd5 ="";
			}
			if (json.has("packageName")) {
				_packageName = json.getString("packageName").toLowerCase();
			}else {
				_packageName ="";
			}
			// Only isUpdate equal to 1 with a non-empty URL reaches setUpdateInfo; any other reply
			// ends silently.
			if (isUpdate == 1 && _downloadUrl != null&&_downloadUrl.length()>0) {
				Message msg = new Message();
				msg.what = AutoUpdateHandler.setUpdateInfo;
				msg.obj = new AutoUpdateHandler.UpdateInfoMessage(isMust, appVersion, appSize, updateLog, _downloadUrl);
				new AutoUpdateHandler().sendMessage(msg);
			}
		}
		catch (Exception e) 
		{
			Log.e("checkUpdateComplete-error:", e.toString());
			
		}
		
		
	}
	
	
	
	public void refreshProgress() {
		if (bean.state == BeanDownload.STATE_DOWNLOAD_FAIL) {
			downLoadFailed();
		}else {
			
			Log.e("refreshProgress", String.valueOf(bean.loadedSize));
			Log.e("downloadSize", String.valueOf(bean.size));
			int index = 0;
			if (bean.size > 0) {
				// Percentage rounded down: 512 of 2048 bytes gives 51200 / 2048 = 25. While size
				// is still 0 the index stays 0 instead of dividing by zero.
				index = (int) Math.floor(bean.loadedSize * 100 * 1.0 / bean.size);
			}
			setUpdateProgress(index);
			if (bean.state == BeanDownload.STATE_COMPLETED && !isInstalling) {
				isInstalling = true;
				downLoadCompleted();
				installDownload();
			}
		}
	}
	
	
	/**
	 * Starts a fresh download to a fixed file name from the URL saved by checkUpdateComplete.
	 */
	public void initBeanDownload() {
		bean = new BeanDownload();
		bean.name = "hqxxy.apk";
		bean.url =  _downloadUrl;
		bean.state = BeanDownload.STATE_INTERRUPTED;
		bean.loadedSize = bean.size = 0;
		doDownload();
	}
	
	/**
	 * Only clears the flag; DownloadThread reads it after download2File returns and then records
	 * STATE_INTERRUPTED instead of a failure.
	 */
	public void pauseDownload() {
		bean.enable = false;
		handler.sendEmptyMessage(AutoUpdateHandler.refreshProgress);
	}
	
	/**
	 * Each call starts a new DownloadThread on the same bean, so a resume keeps the loadedSize it
	 * was left with.
	 */
	public void doDownload() {
		bean.enable = true;
		handler.sendEmptyMessage(AutoUpdateHandler.refreshProgress);
		new DownloadThread().start();
	}
	
	public void reloadDownload() {
		bean.loadedSize = bean.size = 0;
		doDownload();
	}
	
	/**
	 * Blocks in download2File, then sorts the outcome: completed only when a known size was fully
	 * loaded, interrupted if enable was cleared meanwhile, failed otherwise.
	 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			bean.state = BeanDownload.STATE_LOADING;
			Network.download2File(_context,bean, handler);
			if (bean.size > 0 && bean.loadedSize == bean.size) {// 下载完成
				// The data is expected under the .tmp name and is renamed to the path that
				// installDownload hashes.
				final String localPath = UpdateUtils.RES_LOAD_FOLDER + bean.name;
				final File tmpFile = new File(localPath + ".tmp");
				tmpFile.renameTo(new File(localPath));
				bean.enable = false;
				bean.state = BeanDownload.STATE_COMPLETED;
			} else {
				if (bean.enable == false) {
					bean.state = BeanDownload.STATE_INTERRUPTED;
				} else {
					bean.state = BeanDownload.STATE_DOWNLOAD_FAIL;
				}
			}

			// Posting back lets refreshProgress, and maybe the install, run on the main looper.
			handler.sendEmptyMessage(AutoUpdateHandler.refreshProgress);
		}
	};
	
	/**
	 * Maps the whole file read-only and hashes it, returning null if mapping or hashing throws. A
	 * null result or a missing file ends in installDownload's failure toast.
	 */
	private static String getMd5ByFile(String file_name) throws FileNotFoundException
	{ 
		// 創建具有指定名稱的文件
		File file = new File(file_name); 
		String value = null; 
		FileInputStream in = new FileInputStream(file); 

		try 
		{ 
		// 內存映射文件
		MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()); 
		MessageDigest md5 = MessageDigest.getInstance("MD5"); 
		md5.update(byteBuffer); 
		// Signum 1 keeps the number positive, and %032x pads with zeros so a leading zero byte
		// still gives 32 hex digits.
		BigInteger bi = new BigInteger(1, md5.digest()); 
		value = String.format("%032x", bi); 
		} 
		catch (Exception e) 
		{ 
		e.printStackTrace(); 
		} finally { 
		if (null != in) { 
		try { 
		in.close(); 
		} catch (IOException e) { 
		e.printStackTrace(); 
		} 
		} 
		} 
		return value; 
	} 
	
	
	/**
	 * One optional decimal place: 1 of 3 bytes gives 33.3% and 1 of 4 gives 25%. An unknown size
	 * gives 0%.
	 */
	public static String getProgressTxt(BeanDownload bean) {
		String resStr = "0%";

		if (bean.size != 0) {
			double result = bean.loadedSize * 1.0 / bean.size;
			DecimalFormat decFormat = new DecimalFormat("#.#%");
			resStr = decFormat.format(result);
		}

		return resStr;
	}
	
	/**
	 * Whole units of 1024 bytes via a 10-bit shift, so 3,500,000 becomes 3417k; a size of zero or
	 * below gives 未知 (unknown).
	 */
	private String formatSizeTxt(long size) {

		String sizeTxt = "未知";

		if (size > 0) {
			sizeTxt = (size >> 10) + "";
			sizeTxt += "k";

		}

		return sizeTxt;

	}
	
	/**
	 * Scales progress to 0..max and truncates: 1 of 4 bytes with max 360 gives 90.
	 */
	public static int getProgressInt(BeanDownload bean, int max) {

		return bean.size > 0 ? (int) (bean.loadedSize * max * 1.0 / bean.size) : 0;

	}
	
	/**
	 * Label per state: 暂停 (pause) while loading, 继续 (resume) when interrupted, 重载 (reload) on
	 * failure, and 安装 (install) for completed or any other code.
	 */
	private String getTxt(BeanDownload bean) {
		String txt = "安装";

		switch (bean.state) {
		case BeanDownload.STATE_LOADING:
			txt = "暂停";
			break;
		case BeanDownload.STATE_COMPLETED:
			txt = "安装";
			break;
		case BeanDownload.STATE_INTERRUPTED:
			txt = "继续";
			break;

		case BeanDownload.STATE_DOWNLOAD_FAIL:
			txt = "重载";
			break;
		}

		return txt;
	}
	
	/**
	 * False only while a pause has cleared enable but the thread is still in STATE_LOADING.
	 */
	private boolean isEnable(BeanDownload bean) {
		boolean enable = true;
		if (!bean.enable && bean.state == BeanDownload.STATE_LOADING) {
			enable = false;
		}

		return enable;
	}
	
	
	/**
	 * Launches the package installer, with request code CODE, only when the file's MD5 equals the
	 * fileMd5 from the update reply.
	 */
	public void installDownload()
	{
		
		String localPath = UpdateUtils.RES_LOAD_FOLDER + bean.name;
		
		try 
		{
			String versionMd5=  getMd5ByFile(localPath);
			
			if (_fileMd5.equals(versionMd5.toLowerCase())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setDataAndType(Uri.parse("file://"
				 + localPath),
				 "application/vnd.android.package-archive");
				 _activity.startActivityForResult(intent,AutoUpdate.CODE);
			}else {
				Toast.makeText(_context, "文件MD5值不一致", Toast.LENGTH_LONG).show();
				// Clearing the flag lets a later completed refresh try the install again.
				isInstalling = false;
			}
			  
			
		}
		catch (Exception e) 
		{
			Toast.makeText(_context, "安装失败", Toast.LENGTH_LONG).show();
		}
		 
	}
	
	/**
	 * Declared native, so these report to a loaded native library; they are called on the main
	 * looper.
	 */
	public static native void setUpdateInfo(int isMust,int appVersion,String appSize,String updateLog);
	public static native void setUpdateProgress(int index);
	public static native void downLoadFailed();
	public static native void downLoadCompleted();
	
	/**
	 * These entry points only post a message, so the work runs on the main looper from any calling
	 * thread; they need init to have set the handler.
	 */
	public static void beginDownLoad()
	{
		AutoUpdate.getInstance().handler.sendEmptyMessage(AutoUpdateHandler.beginDownLoad);
	}
	
	
	public static void beginPauseDownLoad()
	{
		AutoUpdate.getInstance().handler.sendEmptyMessage(AutoUpdateHandler.pauseDownLoad);
	}
	
	public static void beginResumeDownLoad()
	{
		AutoUpdate.getInstance().handler.sendEmptyMessage(AutoUpdateHandler.resumeDownLoad);
	}
	
	public static void reDownLoad()
	{
		AutoUpdate.getInstance().handler.sendEmptyMessage(AutoUpdateHandler.reDownLoad);
	}
	
	public static void beginInstall() 
	{
		AutoUpdate.getInstance().handler.sendEmptyMessage(AutoUpdateHandler.installDownLoad);
		
	}
	
	public static final int REFRESH = 1;
	public static final int CODE = 10;
}
