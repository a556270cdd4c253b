// Stand-in for Tencent MTA's statistics service (not rebuilt): it keeps the events it receives.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {

	/** Each event received, as "name {properties}". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the service for the app; true once it runs. */
	public static boolean startStatService(Context context) {
		return context != null;
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties prop) {
		events.add(eventId + " " + prop);
	}
}
