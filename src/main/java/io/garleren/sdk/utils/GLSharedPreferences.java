/*
 * Static helpers that read and write two keys in one private preferences file. Nothing is cached:
 * each call opens the file through the given Context, and writes use apply, which changes memory
 * at once and saves to disk in the background.
 */
package io.garleren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file: the advertising ID and whether ad tracking is allowed.
 */
public class GLSharedPreferences {
	private static final String PREFERENCES_NAME = "io.garleren.sdk.preferences";
	private static final String ADVERT_ID_KEY = "advertId";
	private static final String ADVERT_ID_ENABLED_KEY = "advertIdEnabled";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getAdvertId(Context context) {
		// Gives null when no ID has been saved.
		return getPreferences(context).getString(ADVERT_ID_KEY, null);
	}

	public static boolean getAdvertIdEnabled(Context context) {
		// Gives false until a value is saved.
		return getPreferences(context).getBoolean(ADVERT_ID_ENABLED_KEY, false);
	}

	public static void saveAdvertId(Context context, String advertId) {
		getPreferences(context).edit().putString(ADVERT_ID_KEY, advertId).apply();
	}

	public static void saveAdvertIdEnabled(Context context, boolean advertIdEnabled) {
		getPreferences(context).edit().putBoolean(ADVERT_ID_ENABLED_KEY, advertIdEnabled).apply();
	}
}
