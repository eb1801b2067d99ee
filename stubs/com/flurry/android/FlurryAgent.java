// Stand-in for the Flurry analytics agent, which is not served with these calls: it sends nothing
// and writes each session and event to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, event);
	}

	public static void logEvent(String event, boolean timed) {
		Log.i(TAG, event + (timed ? " (timed)" : ""));
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, event + " " + parameters);
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "end " + event);
	}
}
