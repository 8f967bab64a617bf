/*
 * An about screen that wires buttons and info text to links and details about the app. onCreate
 * sets up preferences, starts a background update refresh through UpdateHelper, inflates the about
 * layout and then calls Hookup. Hookup builds each link URL once and gives it to a button
 * listener; each listener passes a page path to Tracker.TrackPage and then opens its URL with
 * UpdateHelper.launchUrlApp. Hookup reads the mPrefs field, so it has to run after onCreate has
 * assigned that field.
 */
package net.cynenor.android.problem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityAbout extends Activity {

   private static Logger logger = Logger.getLogger("base");
   private PreferenceHelper mPrefs;

   /**
    * Supplies the text for the about_extra view, so a subclass can override it. Here it is the app
    * storage directory from UpdateHelper, after a "Storage: " label.
    */
   protected String GetExtraInfo() {
      return "Storage: " + UpdateHelper.appStorageDir(this);
   }

   /**
    * The URLs are worked out once, here, and captured by the listeners. A preference that changes
    * later does not change what a button opens until Hookup runs again.
    */
   protected void Hookup(PreferenceHelper prefs) {
      final Activity activity = this;
      logger.info("gui hook up");

      // The market scheme plus this app's package name makes the store open this app's own
      // listing.
      String UrlRateApp = "market://details?id=" + getPackageName();
      Button rateApp = (Button) findViewById(R.id.about_rate_app);
      rateApp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Tracker.TrackPage("/AboutRateApp");
            UpdateHelper.launchUrlApp(activity, UrlRateApp);
         }
      });

      Button btnEmail = (Button) findViewById(R.id.about_email_author);
      String UrlEmail = BaseActivityAbout.MakeEmailUrl(mPrefs, this, getString(R.string.app_name));
      btnEmail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Tracker.TrackPage("/AboutEmailAuthor");
            UpdateHelper.launchUrlApp(activity, UrlEmail);
         }
      });

      // The "more apps" target is read from a preference, not fixed in code.
      String UrlUpdates = mPrefs.getStringPreference("Debug:Misc:UrlMarket");
      Button btnUpdate = (Button) findViewById(R.id.about_more_apps);
      btnUpdate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Tracker.TrackPage("/AboutMoreApps");
            UpdateHelper.launchUrlApp(activity, UrlUpdates);
         }
      });

      String UrlFriend = BaseActivityAbout.MakeTellUrl(mPrefs, this, getString(R.string.app_name));
      Button btnFriend = (Button) findViewById(R.id.about_tell_a_fried);
      btnFriend.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Tracker.TrackPage("/AboutTellFriend");
            UpdateHelper.launchUrlApp(activity, UrlFriend);
         }
      });

      TextView tvInfo = (TextView) findViewById(R.id.about_info);
      tvInfo.setText(BaseActivityAbout.GetStandardInfo(mPrefs, this));

      TextView tvExtra = (TextView) findViewById(R.id.about_extra);
      tvExtra.setText(GetExtraInfo());
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Android requires requestWindowFeature to be called before setContentView; calling it after
      // content is added throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      logger.info("@@ activity about");

      Tracker.TrackPage(this);

      System.gc();

      // The preferences must exist and be initialized before the update refresh and Hookup,
      // because both read them.
      mPrefs = new PreferenceHelper(this);
      mPrefs.MaybeInitPrefs();
      UpdateHelper.refreshUpdateInfoBackground(this, mPrefs, true);

      setContentView(R.layout.about);
      Hookup(mPrefs);
   }
}
