package org.melrolin.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The purpose of this class is to support automatic application updates. Update
 * information is fetched into the preferences; the application may be told
 * that a newer version exists or that it has expired, in which case a dialog
 * is put up that leads to the market and finishes the activity.
 */
public class UpdateHelper {
	private static Logger logger = Logger.getLogger("base");

	/**
	 * Opens the url and then finishes the activity, so pressing this button always closes the
	 * current screen.
	 */
	private static class KillOnClick implements DialogInterface.OnClickListener {
		private Activity mActivity;
		private String mUrl;

		public KillOnClick(Activity a, String url) {
			mActivity = a;
			mUrl = url;
		}

		public void onClick(DialogInterface dialog, int which) {
			launchUrlApp(mActivity, mUrl);
			mActivity.finish();
		}
	}

	// Start an app by the url or some other scheme
	public static void launchIntend(Activity activity, Intent intent) {
		// Any failure to start, such as no app handling the intent, is logged and swallowed, so
		// callers never see an exception from here.
		try {
			activity.startActivity(intent);
		} catch (Exception ex) {
			// Do our best to nicely catch it
			logger.severe("could not launch: " + intent.toString() + " error: "
					+ ex.toString());
		}
	}

	public static void launchUrlApp(Activity activity, String url) {
		logger.info("launching app: " + url);
		Uri uri = Uri.parse(url);
		launchIntend(activity, new Intent(Intent.ACTION_VIEW, uri));
	}

	// mime/string combo
	public static void launchActivityWithType(Activity activity, String name, String type) {
		String pack = activity.getPackageName();
		// The class name is relative to this app's package: for name "Foo" in package "a.b", the
		// target is "a.b.Foo".
		launchIntend(activity, new Intent().setClassName(pack, pack + "." + name).setType(type));
	}

	// uri/string combo
	public static void launchActivityWithData(Activity activity, String name, String uri) {
		String pack = activity.getPackageName();
		launchIntend(activity, new Intent().setClassName(pack, pack + "." + name).setData(Uri.parse(uri)));
	}

	// Convenience for getting at version info
	public static PackageInfo appPackageInfo(Context context) {
		PackageInfo info;
		try {
			// Returns null if the lookup throws.
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception ex) {
			logger.warning("bad package info " + ex.toString());
			assert false;
			info = null;
		}
		return info;
	}

	public static boolean appIsDemoVersion(Context context) {
		String package_name = context.getPackageName();
		boolean isDemo;
		// Requiring indexOf > 0 means a marker at the very start of the name does not count. The
		// tests run in order, so "_demo_" wins over "_pro_", and "conjugator_es"/"kana_lite" win
		// over "kana". Any other package is treated as a demo.
		if (package_name.indexOf("_demo_") > 0) {
			isDemo = true;
		} else if (package_name.indexOf("_pro_") > 0) {
			isDemo = false;
		} else if ((package_name.indexOf("conjugator_es") > 0) 
				|| (package_name.indexOf("kana_lite") > 0)) {
			isDemo = true;
		} else if ((package_name.indexOf("kana") > 0)) {
			isDemo = false;
		} else {
			assert false;
			isDemo = true;
		}
		return isDemo;
	}

	public static boolean appIsDebuggable(Context context) {
		PackageInfo info = appPackageInfo(context);
		return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static int appVersionCode(Context context) {
		PackageInfo info = appPackageInfo(context);
		return info.versionCode;
	}

	// The part of the version name after the last dot
	public static String appVersionFlavor(Context context) {
		String name = appVersionName(context);
		// For "2.3.4.xyz" this gives "xyz". With no dot, lastIndexOf is -1 and the whole name is
		// returned.
		return name.substring(name.lastIndexOf(".") + 1);
	}

	// A name corresponding to the code, like 2.3.4.xyz
	public static String appVersionName(Context context) {
		PackageInfo info = appPackageInfo(context);
		return info.versionName;
	}

	// The current default language for localization, typically "en" or "fr".
	public static String getPhoneLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage()
				.toLowerCase();
	}

	public static String getPhoneCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry()
				.toLowerCase();
	}

	public static String getConfigInfo(Context context) {
		return appVersionName(context) + "-" + getPhoneCountry(context);
	}

	// Construct the url from which we expect update information
	public static String makeUpdateUrl(Context context,
			PreferenceHelper prefs, boolean versionInfo, boolean languageInfo) {
		// The language clause comes before the version clause. For example, prefix "p", package
		// "x.y", language "fr" and code 42 give "p/x.y.fr.42.v2.html".
		String versionClause = versionInfo ? ("." + appVersionCode(context)) : "";
		String languageClause = languageInfo ? ("."+getPhoneLanguage(context)) : "";
		String package_name = context.getPackageName();
		String prefix = prefs.getStringPreference("Debug:Misc:UrlPrefix");
		return prefix+"/"+package_name + languageClause + versionClause + ".v2.html";
	}

	// The user-agent header to use for update checks
	public static String makeUpdateAgent(Context context) {
		return context.getPackageName() + "-" + getConfigInfo(context);
	}

	// Directory named after the package on external storage
	public static String appStorageDir(Context context) {
		return Environment.getExternalStorageDirectory() + "/"
				+ context.getPackageName();
	}

	private static void processPrefsFromStream(PreferenceHelper prefs,
			InputStreamReader inr) throws IOException {
		BufferedReader br = new BufferedReader(inr, 8 * 1024);
		String line;

		// Should contain lines like: key value
		while ((line = br.readLine()) != null) {
			logger.warning("update info: " + line);
			// Only the first run of spaces splits the line, so a value may itself contain spaces.
			// Lines with no space are ignored. The values "true" and "false" are stored as
			// booleans, and anything else is stored as a string.
			String[] toks = line.split(" +", 2);
			if (toks.length == 2) {
				if (toks[1].equals("false")) {
					prefs.setBooleanPreference(toks[0], false);
				} else if (toks[1].equals("true")) {
					prefs.setBooleanPreference(toks[0], true);
				} else {
					prefs.setStringPreference(toks[0], toks[1]);
				}
			}
		}
	}

	/** Check from a prioritized list of urls */
	private static void fetchRecentUpdateInfo(
			List<String> urls,
			String agent, PreferenceHelper prefs) {
		logger.info("update checks, num urls: " + urls.size());

		DefaultHttpClient http_client = new DefaultHttpClient();
		try {
			// The urls are tried in order, and the first 200 response is parsed and ends the loop.
			// Any exception, including a malformed url, abandons all remaining urls.
			for (String url: urls) {
				URI uri = new URI(url);
				HttpPost request = new HttpPost(uri);
				logger.info("using agent "+agent);
				request.setHeader("user-agent", agent);
				logger.warning("starting lookup: " + uri.toString());
				HttpResponse resp = http_client.execute(request);
				StatusLine status = resp.getStatusLine();
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					logger.warning("bad status code " + status);
					// releases the connection for the next url
					EntityUtils.consume(resp.getEntity());
					continue;
				} else {
					HttpEntity entity = resp.getEntity();
					InputStreamReader inr = new InputStreamReader(entity.getContent(),
							"utf-8");
					processPrefsFromStream(prefs, inr);
					break;
				}
			}
		} catch (Exception ex) {
			logger.warning("exception " + ex);
		}
	}

	// Look up for version update info every few days unforced 
	public static void refreshUpdateInfo(Context context, PreferenceHelper prefs,
			boolean force) {
		long warncycle = 7;
		long last = prefs.getPreferenceAgeInMSecs("Debug:Misc:LastCheck");
		// Integer division gives whole days, so an age of 6.9 days counts as 6 and the check is
		// still skipped.
		long period_days = last / (1000 * 60 * 60 * 24);
		logger.warning("refresh update info last check " + period_days
				+ " force " + force);
		if (!force && period_days < warncycle) {
			logger.warning("refresh update skipping");
			return;
		}

		if (!networkAvailable(context)) {
			logger.warning("no network available");
			return;
		}

		// List in decreasing specificity/likelihood of fetch.
		Vector<String> urls = new Vector<String>(5);
		urls.add(makeUpdateUrl(context, prefs, true, true));
		urls.add(makeUpdateUrl(context, prefs, true, false));
		urls.add(makeUpdateUrl(context, prefs, false, true));
		urls.add(makeUpdateUrl(context, prefs, false, false));

		fetchRecentUpdateInfo(urls, makeUpdateAgent(context), prefs);
		// The check time is stamped even when every fetch failed, so an unforced retry waits
		// another seven days.
		prefs.setPreferenceTimeNow("Debug:Misc:LastCheck");
	}

	public static void refreshUpdateInfoBackground(final Context context,
			final PreferenceHelper prefs, final boolean force) {
		logger.warning("refresh update info in background, force " + force);
		// The network request runs on a plain thread so that it does not block the caller. Results
		// land in prefs whenever that thread finishes.
		Thread thread = new Thread() {
			public void run() {
				refreshUpdateInfo(context, prefs, force);
			}
		};
		thread.start();
	}

	// Shows the update dialog at most every couple of days unless forced
	private static void showUpdateDialog(Activity activity,
			PreferenceHelper prefs, String warning, boolean force) {
		long warncycle = 2;
		long last = prefs.getPreferenceAgeInMSecs("Debug:Misc:LastWarning");
		long period_days = last / (1000 * 60 * 60 * 24);
		if (!force && period_days < warncycle) {
			return;
		} else {
			// The time is stamped before the dialog is shown, so choosing Ignore also suppresses
			// the warning for two days.
			prefs.setPreferenceTimeNow("Debug:Misc:LastWarning");
		}

		String url = prefs.getStringPreference("Debug:Misc:UrlMarket");
		new AlertDialog.Builder(activity).setTitle("Warning")
				.setPositiveButton("Update", new KillOnClick(activity, url))
				.setNegativeButton("Ignore", null).setMessage(warning).create()
				.show();
	}

	// Check the latest version from the update info against the package info.
	private static boolean isUpdateAvailable(Context context,
			PreferenceHelper prefs) {
		int code = appVersionCode(context);
		// LatestVersion must hold an integer string; otherwise parseInt throws
		// NumberFormatException.
		int latest = Integer.parseInt(prefs
				.getStringPreference("Debug:Misc:LatestVersion"));
		return latest > code;
	}

	public static boolean hasAppExpired(PreferenceHelper prefs) {
		return prefs.getPreferenceBool("Debug:Misc:Expired");
	}

	public static boolean checkForExpiration(Activity activity, PreferenceHelper prefs, String error,
			String button) {
		logger.warning("expiration check");
		if (!hasAppExpired(prefs)) {
			return false;
		}

		// If it has expired, the only choice leads to the market.
		String url = prefs.getStringPreference("Debug:Misc:UrlMarket");
		new AlertDialog.Builder(activity).setTitle("Error")
				.setPositiveButton(button, new KillOnClick(activity, url))
				.setMessage(error).create().show();
		return true;
	}

	public static void checkForUpdates(Activity activity, PreferenceHelper prefs, String warning) {
		if (!isUpdateAvailable(activity, prefs)) {
			return;
		} else {
			logger.info("show update dialog");
			showUpdateDialog(activity, prefs, warning, false);
		}
	}

	// Returns true if app has expired
	public static boolean startupChecks(Activity activity, PreferenceHelper prefs, 
		String warning, 
		String expired_warning,
		String expired_button) {
		
		// A stored time of zero means the install date was never set, so the first launch forces a
		// fetch and then stamps the date.
		if (prefs.getPreferenceTimeInMSecs("Debug:Misc:InstallDate") == 0) {
			logger.info("first time startup");
			refreshUpdateInfoBackground(activity, prefs, true);
			prefs.setPreferenceTimeNow("Debug:Misc:InstallDate");
		} else {
			refreshUpdateInfoBackground(activity, prefs, false);
		}

		// The refresh above runs in the background, so these checks read whatever update info the
		// prefs held before it completes.
		checkForUpdates(activity, prefs, warning);
		return checkForExpiration(activity, prefs, expired_warning, expired_button);
	}

	// Default assumption, the network is always taken to be available
	public static boolean networkAvailable(Context context) {
		return true;
	}
}
