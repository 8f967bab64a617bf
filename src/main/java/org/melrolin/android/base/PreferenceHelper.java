package org.melrolin.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Preferences of an app, stored in its Android shared preferences under keys written
 * "Group:Section:Name". Each known preference has a default, which applies while nothing is
 * stored for it; MaybeInitPrefs stores the defaults that are not stored yet.
 */
public class PreferenceHelper {
	private static Logger logger = Logger.getLogger("base");

	/** Kinds of preference, the fifth argument of AddPref */
	private static final int KIND_STRING = 1;
	private static final int KIND_BOOL = 3;
	private static final int KIND_DATE = 4;

	private final SharedPreferences mPrefs;
	private final Map<String, String> mDefaults = new LinkedHashMap<String, String>(30);
	private final Map<String, Integer> mKinds = new LinkedHashMap<String, Integer>(30);

	public PreferenceHelper(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Adding a key again replaces its default and kind.
		AddPref("Debug", "Misc", "UrlMarket", "market://search?q=net.cynenor", KIND_STRING);
		// the update server; the stand-in in stubs/ answers there on this machine
		AddPref("Debug", "Misc", "UrlPrefix", "http://localhost:8765", KIND_STRING);
		AddPref("Debug", "Misc", "LatestVersion", "0", KIND_STRING);
		AddPref("Debug", "Misc", "Expired", "false", KIND_BOOL);
		AddPref("Debug", "Misc", "LogLevel", "INFO", KIND_STRING);
		AddPref("Debug", "Misc", "AuthorEmail", "problems@cynenor.net", KIND_STRING);
		AddPref("Debug", "Track", "Disable", "false", KIND_BOOL);
		AddPref("Debug", "Track", "Invocations", "0", KIND_STRING);
		AddPref("Debug", "Track", "Version", "", KIND_STRING);
		AddPref("Ad", "Misc", "Message", "More chess problems", KIND_STRING);
		AddPref("Ad", "Misc", "Url", "market://search?q=net.cynenor", KIND_STRING);
		AddPref("Ad", "Misc", "Color", "205080", KIND_STRING);
	}

	public void AddPref(String group, String section, String name, String value, int kind) {
		String key = group + ":" + section + ":" + name;
		mDefaults.put(key, value);
		mKinds.put(key, kind);
	}

	/** Stores the default of each known preference that has no stored value yet. */
	public void MaybeInitPrefs() {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Map.Entry<String, String> e : mDefaults.entrySet()) {
			String key = e.getKey();
			// A stored value of any type is kept; only absent keys get their default.
			if (mPrefs.contains(key))
				continue;
			String value = e.getValue();
			switch (mKinds.get(key)) {
			case KIND_BOOL:
				editor.putBoolean(key, Boolean.parseBoolean(value));
				break;
			case KIND_DATE:
				// A date that does not parse is stored as 0.
				editor.putLong(key, parseDate(value));
				break;
			// KIND_STRING and any unknown kind are stored as strings.
			default:
				editor.putString(key, value);
			}
		}
		// One synchronous commit for all the defaults.
		editor.commit();
	}

	private static long parseDate(String date) {
		try {
			// A new format per call, as SimpleDateFormat is not thread-safe; the pattern is
			// year/month/day with slashes.
			return new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime();
		} catch (ParseException e) {
			logger.warning("bad date " + date);
			return 0;
		}
	}

	private String getDefault(String key) {
		String value = mDefaults.get(key);
		// Unknown keys default to "", which reads as false for booleans and makes getPreferenceInt
		// throw.
		return value == null ? "" : value;
	}

	@JavascriptInterface
	public String getStringPreference(String key) {
		return mPrefs.getString(key, getDefault(key));
	}

	public void setStringPreference(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	@JavascriptInterface
	public boolean getPreferenceBool(String key) {
		return mPrefs.getBoolean(key, Boolean.parseBoolean(getDefault(key)));
	}

	public void setBooleanPreference(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public int getPreferenceInt(String key) {
		// Throws NumberFormatException when the stored or default text is not a whole number.
		return Integer.parseInt(getStringPreference(key));
	}

	public void setPreferenceTimeNow(String key) {
		mPrefs.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	/** The stored time, 0 when none was stored */
	public long getPreferenceTimeInMSecs(String key) {
		return mPrefs.getLong(key, 0);
	}

	public long getPreferenceAgeInMSecs(String key) {
		// With no stored time this is the whole time since the epoch, so any age test passes.
		return System.currentTimeMillis() - getPreferenceTimeInMSecs(key);
	}

	/** Drops all stored values and stores the defaults again. */
	public void resetAllPreferences() {
		mPrefs.edit().clear().commit();
		// Must come after the clear, or the defaults just written would be dropped too.
		MaybeInitPrefs();
	}
}
