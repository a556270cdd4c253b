// Stand-in for umeng analytics (its service is not rebuilt): it keeps the events it receives.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** Each event received, as "name data". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		events.add(eventId + " " + map);
	}
}
