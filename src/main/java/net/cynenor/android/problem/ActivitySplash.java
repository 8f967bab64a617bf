/*
 * Runs the start screen: after preference setup and startup checks it shows a random tip and makes
 * sure the storage directory exists. It then installs the bundled archive and descriptor files
 * there. It offers buttons for store, FAQ, rating, mail and sharing links, plus a Continue button
 * that moves on to the set browser. onCreate fixes the order: prefs, checks, layout, Hookup,
 * Database, SanityCheck, then Initialization.
 */
package net.cynenor.android.problem;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;
import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivitySplash extends Activity
{
    private static Logger logger = Logger.getLogger("base");

    private Database mDb;

    private PreferenceHelper mPrefs;

    private Random mGenerator;

    /**
     * Loads the message resource and, when arg is given, passes it to String.format as the single
     * argument, so the resource must hold one placeholder in that case.
     */
    private static void Alert(Activity a, int message_id, String arg) {
        String button_ok = a.getString(R.string.button_ok);

        String message = a.getString(message_id);
        if (arg != null)
            message = String.format(message, arg);

        final AlertDialog.Builder alert = new AlertDialog.Builder(a);
        alert.setMessage(message)
                .setPositiveButton(button_ok, null).show();
    }

    /**
     * Each public (View) click handler logs a page hit and then opens a URL or activity; the
     * market URL comes from the preference stored under Debug:Misc:UrlMarket.
     */
    public void buttonClickMoreApps(View view) {
        Tracker.TrackPage("/SplashMoreApps");

        UpdateHelper.launchUrlApp(this, mPrefs.getStringPreference("Debug:Misc:UrlMarket"));
    }

    public void buttonClickAppFAQ(View view) {
        Tracker.TrackPage("/SplashFAQ");

        UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
    }

    public void buttonClickRateApp(View view) {
        Tracker.TrackPage("/SplashRateApp");

        UpdateHelper.launchUrlApp(this,
                "market://details?id="+getPackageName());
    }

    public void buttonClickSuggestions(View view) {
        Tracker.TrackPage("/SplashEmailAuthor");

        UpdateHelper.launchUrlApp(this,
                BaseActivityAbout.MakeEmailUrl(mPrefs, this, getString(R.string.app_name)));
    }

    /**
     * finish removes the splash, so going back from the set browser does not return here.
     */
    public void buttonClickContinue(View view) {
        Tracker.TrackPage("/SplashContinue");

        UpdateHelper.launchActivityWithType(this, "ActivityBrowseSets", "");

        finish();
    }

    public void buttonClickTellFriend(View view) {
        Tracker.TrackPage("/SplashTellFriend");

        UpdateHelper.launchUrlApp(this,
                BaseActivityAbout.MakeTellUrl(mPrefs, this, getString(R.string.app_name)));
    }

    protected void Hookup(PreferenceHelper prefs) {
        logger.info("gui hook up");

        // nextInt throws if the tips array is empty; the chosen entry is rendered as HTML.
        String[] tips = getResources().getStringArray(R.array.tips);
        int which = new Random().nextInt(tips.length);
        final TextView tip = (TextView) findViewById(R.id.splash_tip);
        tip.setText(Html.fromHtml(tips[which]));
    }

    /**
     * Continue is made invisible while the archive is installed and the descriptor files are
     * generated, and is shown again once both calls return.
     */
    protected void Initialization() {
        final Button button = (Button) findViewById(R.id.splash_continue);
        button.setVisibility(View.INVISIBLE);

        final String path = UpdateHelper.appStorageDir(this);
        mDb.maybeInstallAsset(getAssets(), "anders.zip", path);
        mDb.maybeGenerateDescriptorFiles(path);

        button.setVisibility(View.VISIBLE);
    }

    /**
     * Only warns when the storage directory can't be created; onCreate still goes on to
     * Initialization.
     */
    protected void SanityCheck() {
        if (!mDb.maybeMakeDir(UpdateHelper.appStorageDir(this)))
            Alert(this, R.string.error_sd_card, null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        logger.info("@@ activity splash");

        Tracker.TrackPage(this);

        mPrefs = new PreferenceHelper(this);
        mPrefs.MaybeInitPrefs();

        // The splash layout and all setup below run only when startupChecks returns false.
        if (!UpdateHelper.startupChecks(this, mPrefs,
                getString(R.string.update_available),
                getString(R.string.expired),
                getString(R.string.button_ok))) {
            setContentView(R.layout.splash);
            Hookup(mPrefs);
            mDb = new Database();

            SanityCheck();
            Initialization();
        }
    }
}
