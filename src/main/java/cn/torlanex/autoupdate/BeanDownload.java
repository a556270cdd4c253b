/*
 * Mutable state of one download, shared between the main looper and DownloadThread.
 */
package cn.torlanex.autoupdate;

public class BeanDownload {
	public String url;
	public String name;
	public int state;
	public long loadedSize;
	public long size;
	/**
	 * Volatile so that a pause set on the main thread is seen by the download thread.
	 */
	public volatile boolean enable;

	// -------------------
	public static final int STATE_LOADING = 0; // 下载中
	public static final int STATE_COMPLETED = 1; // 已完成
	public static final int STATE_INTERRUPTED = 2; // 暂停
	public static final int STATE_DOWNLOAD_FAIL = 3; // 失败

}
