package org.melrolin.android.base;

import android.content.Context;
import android.net.Uri;

/**
 * Texts and links of an app's About screen: the author's e-mail, the tell-a-friend mail and the
 * standard info block.
 */
public class BaseActivityAbout {

	private static String versionString(Context context) {
		// Version name, then the code in brackets, e.g. "1.0.0 (1)".
		return UpdateHelper.appVersionName(context) + " (" + UpdateHelper.appVersionCode(context) + ")";
	}

	/** A mailto URL to the author with the app's name and version in the subject */
	public static String MakeEmailUrl(PreferenceHelper prefs, Context context, String appName) {
		// Only the subject is encoded; the stored address goes in as it is.
		return "mailto:" + prefs.getStringPreference("Debug:Misc:AuthorEmail")
				+ "?subject=" + Uri.encode(appName + " " + versionString(context));
	}

	/** A mailto URL with no recipient that tells a friend about the app and its market page */
	public static String MakeTellUrl(PreferenceHelper prefs, Context context, String appName) {
		String body = "Have a look at " + appName + ": market://details?id=" + context.getPackageName();
		// The whole body is encoded, so the market link's ":", "/", "?" and "=" become %3A, %2F,
		// %3F and %3D.
		return "mailto:?subject=" + Uri.encode(appName) + "&body=" + Uri.encode(body);
	}

	/** App version, package, phone language and country, a line each */
	public static String GetStandardInfo(PreferenceHelper prefs, Context context) {
		return "Version: " + versionString(context) + "\n"
				+ "Package: " + context.getPackageName() + "\n"
				+ "Language: " + UpdateHelper.getPhoneLanguage(context) + "\n"
				+ "Country: " + UpdateHelper.getPhoneCountry(context);
	}
}
