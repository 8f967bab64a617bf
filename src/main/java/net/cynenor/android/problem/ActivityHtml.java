package net.cynenor.android.problem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseMenuHelper;
import org.melrolin.android.base.HtmlArchive;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityHtml extends Activity {

   private BaseMenuHelper mMenuHelper;
   private WebView mWebView;
   private PreferenceHelper mPrefs;
   private String mCurrentUrl = "local://local/characters.html";
   private String mLocal; // phone language
   private HtmlArchive mHtmlArchive;
   private static Logger logger = Logger.getLogger("html");

   protected void loadUrlFancy(WebView view, String url) {
      Tracker.TrackEvent("Click", "Url", url, 0);
      logger.info("mail url load: " + url);
      if (url.startsWith("local://local/")) {
         // mCurrentUrl changes only for local pages, so after an external link is opened, Reload
         // returns to the last local page.
         mCurrentUrl = url;
         byte[] data = mHtmlArchive.getHtmlData(url.substring(14));
         view.loadDataWithBaseURL("local://local/", new String(data), "text/html", "utf-8", null);
      } else {
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         try {
            startActivity(intent);
         } catch (Exception e) {
            logger.severe("could not launch: " + url);
         }
      }
   }

   @Override
   protected void onResume() {
      logger.info("@@ activity main resume");
      super.onResume();
      // On first start, onCreate and this method both call Reload, so the start page is loaded
      // twice.
      Reload();
   }

   @Override
   protected void onDestroy() {
      logger.info("@@ activity main destroy");
      super.onDestroy();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Tracker.TrackPage(this);
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      String url = intent.getType();
      if (url != null && ! url.equals("")) {
         mCurrentUrl = url;
      }
      logger.info("@@ activity main: [" + mCurrentUrl + "]");

      mMenuHelper = new MenuHelper(this, null, null, false);

      mPrefs = new PreferenceHelper(this);
      mPrefs.MaybeInitPrefs();
      logger.info("@@ activity main after update check");

      mLocal = UpdateHelper.getPhoneLanguage(this);

      mHtmlArchive = new HtmlArchive(getResources().openRawResource(R.raw.html), mLocal);

      mWebView = new WebView(this);
      mWebView.addJavascriptInterface(mPrefs, "myPrefs");
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.getSettings().setBuiltInZoomControls(true);

      mWebView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadUrlFancy(view, url);
            // Returning true stops the WebView from loading the URL itself; loadUrlFancy has
            // already handled it.
            return (true);
         }
      });
      // requestWindowFeature has to come before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(mWebView);
      Reload();
   }

   void Reload() {
      loadUrlFancy(mWebView, mCurrentUrl);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      mMenuHelper.Register(menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      mMenuHelper.HandleSelection(item);
      return true;
   }
}
