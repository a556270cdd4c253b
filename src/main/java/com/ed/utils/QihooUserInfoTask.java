package com.ed.utils;

/** Fetches the 360 user's details; SDK_qihoo only makes one. */
public class QihooUserInfoTask {

	/**
	 * Each call gives a new task; nothing is shared between them.
	 */
	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}
}
