package com.ed.utils;

/** Receives the answer of an SdkHttpTask on the main thread. */
public interface SdkHttpListener {

	/**
	 * response is null when the GET failed.
	 */
	public void onResponse(String response);

	/**
	 * Called instead of onResponse once the task has been cancelled.
	 */
	public void onCancelled();
}
