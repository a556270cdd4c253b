/*
 * Dispatches update-flow messages on the main looper. Each message code maps to one AutoUpdate
 * call, so network replies, download results and control requests from any thread are handled one
 * at a time on the main thread.
 */
package cn.torlanex.autoupdate;

import android.os.Handler;
import android.os.Message;

public class AutoUpdateHandler extends Handler {

	public final static int HttpRequestComplete = 10000;
	public final static int setUpdateInfo = 20000;
	public final static int refreshProgress = 30000;
	public final static int beginDownLoad = 40001;
	public final static int pauseDownLoad = 40002;
	public final static int resumeDownLoad = 40003;
	public final static int installDownLoad = 40004;
	public final static int reDownLoad = 40005;
	public final static int NetWorkError = 10001;

	/**
	 * Reads the context from the singleton, so AutoUpdate.init must have run before any instance
	 * is made.
	 */
	public AutoUpdateHandler() {
		super(AutoUpdate.getInstance().getContext().getMainLooper());

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case HttpRequestComplete:
			String result = (String) msg.obj;
			AutoUpdate.getInstance().checkUpdateComplete(result);
			break;

		case refreshProgress:
			AutoUpdate.getInstance().refreshProgress();
			break;

		case setUpdateInfo:
			// A setUpdateInfo message must carry an UpdateInfoMessage in obj; downLoadUrl is
			// carried but not passed on.
			UpdateInfoMessage msgInfo = (UpdateInfoMessage) msg.obj;
			AutoUpdate
					.setUpdateInfo(msgInfo.isMust, msgInfo.appVersion, msgInfo.appSize, msgInfo.updateLog);
			break;

		case beginDownLoad:
			AutoUpdate.getInstance().initBeanDownload();
			break;

		case pauseDownLoad:
			AutoUpdate.getInstance().pauseDownload();
			break;

		case resumeDownLoad:
			AutoUpdate.getInstance().doDownload();
			break;
		case installDownLoad:
			AutoUpdate.getInstance().installDownload();
			break;
		case reDownLoad:
			AutoUpdate.getInstance().reloadDownload();
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the parsed update details on their way from checkUpdateComplete to the native call on
	 * the main looper.
	 */
	public static class UpdateInfoMessage {

		public int isMust;
		public int appVersion;
		public String appSize;
		public String updateLog;
		public String downLoadUrl;

		public UpdateInfoMessage(int isMust, int appVersion, String appSize, String updateLog,
				String downLoadUrl) {
			this.isMust = isMust;
			this.appVersion = appVersion;
			this.appSize = appSize;
			this.updateLog = updateLog;
			this.downLoadUrl = downLoadUrl;
		}

	}

}
