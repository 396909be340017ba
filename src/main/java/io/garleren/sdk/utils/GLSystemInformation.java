/*
 * Gathers device and ad-tracking details into static fields shared across the process.
 * initSettings stores the tracking flags, then starts a background thread. That thread restores
 * the advertising id and its enabled flag from GLSharedPreferences, computes locationEnabled,
 * queries the Google advertising id and passes the result to getAdIdThreadFinished, which saves it
 * back. A caller-supplied trackId takes precedence over both the stored and the queried id at
 * every step. The remaining methods answer on demand from the platform.
 */
package io.garleren.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GLSystemInformation {
	public static boolean trackCarrierInfo = true;
	public static boolean trackBatteryInfo = true;
	public static boolean trackNetworkInfo = true;

	public static String advertId;
	public static boolean advertIdEnabled;


	public static boolean locationEnabled;

	private static boolean forceIpOnly;

	public static boolean isGenerallySupported() {
		return true;
	}

	/**
	 * Example: manufacturer "abc" with model "abc 5" gives "Abc 5", while manufacturer "abc" with
	 * model "Z1" gives "Abc Z1". The check is case-sensitive.
	 */
	public static String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static String getDeviceId() {
		return "android_id";
	}

	public static String getApiVersion() {
		return "3.3.2";
	}

	/**
	 * Returns "" for null or empty input. Only the first character is changed and the rest is kept
	 * as is.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Returns the smaller value once an advertising id is already known, whether it came from
	 * trackId or a finished lookup.
	 */
	public static int advertIdDelay() {
		if (advertId != null) {
			return 500;
		}

		return 1000;
	}

	public static void initSettings(final Context context, final String trackId, boolean _trackCarrierInfo, boolean _trackBatteryInfo, boolean _trackNetworkInfo) {
		trackCarrierInfo = _trackCarrierInfo;
		trackBatteryInfo = _trackBatteryInfo;
		trackNetworkInfo = _trackNetworkInfo;

		// Set before the thread starts, so callers see the supplied id immediately.
		if (trackId != null) {
			advertId = trackId;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (trackId != null) {
					advertId = trackId;
				} else {
					// The saved id stands in until the live lookup finishes and may overwrite it.
					advertId = GLSharedPreferences.getAdvertId(context);
				}

				advertIdEnabled = GLSharedPreferences.getAdvertIdEnabled(context);
				// Location counts as enabled only when both the system setting is on and a
				// location permission is held.
				locationEnabled = isLocationEnabled(context) && hasLocationPermission(context);

				AdvertisingIdClient.Info adInfo = null;
				try {
					// This call blocks, which is why it runs off the calling thread. Any failure
					// leaves adInfo null.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
				} catch (Exception e) {

				}

				getAdIdThreadFinished(adInfo, context, trackId);
			}
		});
		thread.start();
	}

	private static void getAdIdThreadFinished(AdvertisingIdClient.Info adInfo, Context context, String trackId) {
		if (adInfo != null) {
			if (trackId != null) {
				advertId = trackId;
			} else {
				advertId = adInfo.getId();
			}

			// The enabled flag is the inverse of the user's limit-ad-tracking choice.
			advertIdEnabled = !adInfo.isLimitAdTrackingEnabled();

			// Saved so the next initSettings can restore these values before its own lookup
			// completes.
			GLSharedPreferences.saveAdvertId(context, advertId);
			GLSharedPreferences.saveAdvertIdEnabled(context, advertIdEnabled);
		} else {
			// When the lookup failed, the values restored from preferences are kept unless a
			// trackId overrides the id.
			if (trackId != null) {
				advertId = trackId;
			}
		}
	}

	/**
	 * Returns -1 without ACCESS_NETWORK_STATE, 1 for Wi-Fi (checked first), 2 for mobile data and 0
	 * otherwise.
	 */
	public static int getConnectionType(Context context) {
		if (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// When both networks are connected, Wi-Fi wins, because it is tested first.
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifi != null && wifi.isConnectedOrConnecting()) {
				return 1;
			} else if (mobile != null && mobile.isConnectedOrConnecting()) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}
	
	private static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		try {
			// If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so
			// the result is false.
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		// This also writes the shared field, which the thread then replaces with the
		// permission-combined value.
		locationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	public static boolean hasForcedIpOnly() {
		return forceIpOnly;
	}

	public static void setHasForcedIpOnly(boolean forceIpOnly) {
		GLSystemInformation.forceIpOnly = forceIpOnly;
	}

	public static boolean hasLocationPermission(Context context) {
		// Forced IP-only mode reports no permission whatever has actually been granted, so
		// locationEnabled also becomes false.
		if(forceIpOnly){
			return false;
		}

		// Either fine or coarse location is enough.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
