/*
 * Shows one row for each problem set found in the app storage directory, with a cleaned-up name
 * and a summary of solved and starred counts from the set's status file. onResume rebuilds the
 * list every time, so counts changed in the problem browser appear when the user comes back.
 * mFiles holds each row's full base path in the same order as the adapter data, so tapping row i
 * opens ActivityBrowseProblems with mFiles[i]. onCreate also sets default preferences, applies the
 * stored log level and starts Tracker.
 */
package net.cynenor.android.problem;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityBrowseSets extends ListActivity {
   private static Logger logger = Logger.getLogger("train");

   private PreferenceHelper mPrefs;
   private MenuHelper mMenuHelper;
   private Random mGenerator;
   private Database mDb;
   private Vector<String> mFiles;

   /**
    * Builds the row summary. For example, a status with 20 problems, 5 solved and 2 starred gives
    * "20 Problems (5 ✓, 2 ★)". A null status shows the drill_broken string instead.
    */
   private String GetStatus(String file) {
      ProblemSet.Status status = mDb.getStatus(file);
      if (status == null)
         return getString(R.string.drill_broken);
      else {
         int num_good = status.numWithFlags(ProblemSet.Status.FLAG_PROBLEM_SOLVED);
         int num_favs = status.numWithFlags(ProblemSet.Status.FLAG_PROBLEM_STARRED);
         return status.numProblems() + " Problems (" + num_good + " \u2713, " + num_favs + " \u2605)";
      }
   }

   private void Reload(String dir_path) {
      logger.info("recreate browse adapter " + dir_path);
      mFiles = new Vector<String>(50);
      List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(50);
      String[] files = mDb.getSetFiles(dir_path);
      for (int i = 0; i < files.length; i++) {
         String full_path = files[i];
         // Removes the extension from the last dot onward, so "tactics.set" becomes "tactics". A
         // name with no dot makes lastIndexOf return -1, and substring then throws
         // StringIndexOutOfBoundsException.
         String base_name = full_path.substring(0, full_path.lastIndexOf('.'));
         String path = dir_path + "/" + base_name;
         // mFiles and data are filled in the same loop pass, which keeps a row's index equal to
         // its path's index.
         mFiles.add(path);
         Map<String, Object> map = new HashMap<String, Object>(2);
         data.add(map);
         map.put("name", mDb.cleanupName(base_name));
         map.put("status", GetStatus(path + ".sta"));
      }
      logger.info("dir adapter num files found " + mFiles.size());

      // from and to pair up by position: "name" goes to set_text1 and "status" goes to set_text2.
      String[] from = new String[] { "name", "status" };
      int[] to = new int[] { R.id.set_text1, R.id.set_text2 };
      setListAdapter(new SimpleAdapter(this, data, R.layout.set_item, from, to));
   }

   private PreferenceHelper InitPreferences() {
      PreferenceHelper pref = new PreferenceHelper(this);
      pref.AddPref("Dialog", "Misc", "GeneralHelp", "true", 3);
      pref.AddPref("Dialog", "Misc", "TermsOfService", "true", 3);
      pref.AddPref("Main", "Misc", "RegenerateSets", "true", 3);
      pref.AddPref("Main", "Misc", "ShowBackups", "false", 3);
      pref.AddPref("Dialog", "Misc", "LastTipShowing", "2009/01/01", 4);
      pref.MaybeInitPrefs();

      return pref;
   }

   @Override
   protected void onResume() {
      super.onResume();
      Reload(UpdateHelper.appStorageDir(this));
      logger.info("update house ad");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      String[] words = getPackageName().split("[.]");

      Intent intent = getIntent();

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
      logger.info("@@ creating file browser " + intent.getAction() + " " + intent.getData());

      mGenerator = new Random();

      mPrefs = InitPreferences();
      String level_str = mPrefs.getStringPreference("Debug:Misc:LogLevel");
      // Level.parse accepts level names such as "INFO" or "OFF" and throws
      // IllegalArgumentException for an unknown name. The level is set on the parent logger, which
      // named loggers like "train" inherit unless they set their own level.
      Level level = Level.parse(level_str);
      logger.getParent().setLevel(level);
      // The last part of the package name becomes the tracking path, so a package ending in
      // ".problem" gives "/problem".
      Tracker.StartTracker("UA-00000000-0", "/" + words[words.length - 1], 60, mPrefs, this);
      Tracker.TrackPage(this);

      mDb = new Database();
      mMenuHelper = new MenuHelper(this, "local://local/help_browser.html", "ActivityBrowsePrefs", false);

      setContentView(R.layout.browse_sets);
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // SimpleAdapter uses the row position as the id, so the id indexes mFiles directly.
      String file = mFiles.get((int) id);
      logger.warning("SHORT click on " + file);
      UpdateHelper.launchActivityWithType(this, "ActivityBrowseProblems", file);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // Item ids 0 to 3 are, in order, delete, edit, start and cancel.
      menu.add(0, 0, 0, getResources().getText(R.string.button_delete)).setIcon(android.R.drawable.ic_menu_delete);
      menu.add(0, 1, 0, getResources().getText(R.string.button_edit)).setIcon(android.R.drawable.ic_menu_edit);
      menu.add(0, 2, 0, getResources().getText(R.string.button_start)).setIcon(android.R.drawable.ic_media_play);
      menu.add(0, 3, 0, getResources().getText(R.string.button_cancel))
            .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;

      logger.warning("key pressed " + keyCode);
      // '@' resets all preferences. Minus and plus store OFF or INFO as the log level, which takes
      // effect only when onCreate next runs Level.parse.
      if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_AT == keyCode) {
         logger.info("reset preferences");
         Toast.makeText(this, "preference reset", Toast.LENGTH_LONG).show();
         mPrefs.resetAllPreferences();
      } else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_MINUS == keyCode) {
         mPrefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
      } else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_PLUS == keyCode) {
         mPrefs.setStringPreference("Debug:Misc:LogLevel", "INFO");
      } else {
         handled = super.onKeyDown(keyCode, event);
      }
      return handled;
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
