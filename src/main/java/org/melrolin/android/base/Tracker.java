/*
 * Static wrapper around one shared GoogleAnalyticsTracker session. StartTracker opens the session
 * at most once, unless the disable preference is set, and then reports an install or update, every
 * fiftieth launch and device details. TrackPage and TrackEvent do nothing until a session exists,
 * and page names get the prefix given at start.
 */
package org.melrolin.android.base;

import android.content.Context;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.logging.Logger;

public class Tracker {
	private static Logger logger = Logger.getLogger("base");

	private static GoogleAnalyticsTracker gTracker = null;
	private static String gPrefix = "";

	static void DeviceStats(PreferenceHelper prefs, Context ctx) {
		String country = UpdateHelper.getPhoneCountry(ctx);
		// Each label is prefixed with the phone country.
		TrackEvent("Settings", "Locale", country + " " + UpdateHelper.getPhoneLanguage(ctx), 0);
		TrackEvent("Settings", "Phone", country +" "+Build.MODEL, 0);
		TrackEvent("Settings", "Board", country +" "+Build.BOARD, 0);
		TrackEvent("Settings", "CpuAbi", country +" "+Build.CPU_ABI, 0);
		TrackEvent("Settings", "OS", country +" "+Build.ID, 0);
		TrackEvent("Settings", "SDK", country + " " +Build.VERSION.RELEASE, 0);
	}

	static void FrequentUserStats(PreferenceHelper prefs) {
		// High number of application starts
		int n = prefs.getPreferenceInt("Debug:Track:Invocations") + 1;
		prefs.setStringPreference("Debug:Track:Invocations", Integer.toString(n));
		// Example: a stored count of 49 becomes 50 and sends the page "/Usage000050"; other counts
		// send nothing.
		if (n % 50 == 0)
			TrackPage(String.format("/Usage%06d", n));
	}

	static void InstallAndUpdateStats(PreferenceHelper prefs, Context ctx) {
		// Check if new version has been installed or if this is a first time installation
		String lastprocessed = prefs.getStringPreference("Debug:Track:Version");
		String current = UpdateHelper.appVersionName(ctx);
		// First check last event and remember if it was install or update
		if (!lastprocessed.equals(current)) {
			logger.warning("new version: "+current+" last version: "+lastprocessed);
			if (lastprocessed.equals(""))
				TrackPage("/InstallNew");
			else
				TrackPage("/InstallUpdate");
			prefs.setStringPreference("Debug:Track:Version", current);
		}
	}

	/**
	 * Start tracker. Check preferences regarding tracking data collection.  If
	 * "prefs" is not specified, always try to log. 
	 */ 
	public synchronized static void StartTracker(String acctId, String prefix,
			int frequency, PreferenceHelper prefs, Context ctx) {
		if (gTracker == null) {
			// With null prefs the session always starts, but none of the startup stats are sent.
			if (prefs == null || !prefs.getPreferenceBool("Debug:Track:Disable")) {
				gTracker = GoogleAnalyticsTracker.getInstance();
				gTracker.startNewSession(acctId, frequency, ctx);
				gPrefix = prefix;

				if (prefs!=null) {
					InstallAndUpdateStats(prefs, ctx);
					FrequentUserStats(prefs);
					DeviceStats(prefs, ctx);
				}

			}
		}
	}

	public synchronized static void TrackPage(String page) {
		if (gTracker != null) {
			gTracker.trackPageView(gPrefix + page);
		}
	}
	
	public synchronized static void TrackPage(Object obj) {
		// Uses the simple class name, e.g. an instance of a.b.MainActivity gives the page
		// "/MainActivity"; the regex [.] matches a literal dot.
		String s[] = obj.getClass().getName().split("[.]");
		TrackPage("/" + s[s.length-1]);
	}
	
	public synchronized static void TrackEvent(String category, String action,
			String label, int value) {
		if (gTracker != null) {
			gTracker.trackEvent(category, action, label, value);
		}
	}
}
