/*
 * Lists the problems of one problem set and keeps a solved flag and a starred flag for each one.
 * The set's base path arrives as the intent type. loadFiles reads "<base>.set" into a ProblemSet
 * and "<base>.sta" into a Status, and MyListAdapter draws every row from both. Tapping a row
 * starts ActivityPuzzle with that problem's PGN and current flags, using the row position as the
 * request code. onActivityResult writes the returned flags back into the Status and then either
 * refreshes the list or opens a neighbouring problem. onPause writes the Status back to disk only
 * when it is dirty.
 */
package net.cynenor.android.problem;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Random;
import java.util.logging.Logger;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

public class ActivityBrowseProblems extends ListActivity {
   private static Logger logger = Logger.getLogger("chess");

   /**
    * Base path without an extension; ".set" and ".sta" are appended to it to load the set and to
    * save the status.
    */
   private String mFilename;
   private ProblemSet.Status mStatus;
   private ProblemSet.Descriptor mDescriptor;
   private ProblemSet mSet;

   /**
    * Kept as a field so onActivityResult can call notifyDataSetChanged after flags change.
    */
   private BaseAdapter mAdapter;
   private PreferenceHelper mPrefs;
   private MenuHelper mMenuHelper;
   private Random mGenerator;

   private PreferenceHelper InitPreferences() {
      return new PreferenceHelper(this);
   }

   /**
    * Reads "<base>.set" and "<base>.sta". On any failure it only logs, which can leave mSet or
    * mStatus null; the list then shows no problems.
    */
   private void loadFiles(String base_name) {
      try {
         logger.info("loading descriptor " + base_name + ".set");
         mDescriptor = (ProblemSet.Descriptor) FileCache.ReadFromFile(base_name + ".set", true, true);
         logger.info("loaded descriptor size " + mDescriptor.fileSize());
         // Any exception skips the remaining steps. For example, if the descriptor read throws,
         // the status file is never read, and mSet and mStatus both stay null.
         mSet = new ProblemSet(mDescriptor, 2048);

         logger.info("loading status " + base_name + ".sta");
         mStatus = (ProblemSet.Status) FileCache.ReadFromFile(base_name + ".sta", true, true);
      } catch (Exception e) {
         logger.severe("cannot load desc " + e);
      }
   }

   private void saveStatus(String file, ProblemSet.Status status) {
      logger.info("saving " + file);
      try {
         FileCache.WriteToFile(file, status, true, 55, false);
      } catch (Exception e) {
         logger.severe("cannot save desc " + e);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // If loading failed, mStatus is null here and there is nothing to save.
      if (mStatus != null && mStatus.isDirty()) {
         saveStatus(mFilename + ".sta", mStatus);
         mStatus.clearDirty();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
      // The intent's type field carries the set's base path here, not a MIME type.
      mFilename = intent.getType();
      logger.info("@@ creating problem browser " + mFilename);

      mPrefs = InitPreferences();
      Tracker.TrackPage(this);

      mMenuHelper = new MenuHelper(this, "local://local/help_browser.html", "ActivityBrowsePrefs", false);

      setContentView(R.layout.browse_problems);

      loadFiles(mFilename);

      getListView().setFastScrollEnabled(true);
      // The adapter may receive a null set or status; getCount then reports 0 rows.
      mAdapter = new MyListAdapter(this, mSet, mStatus);
      setListAdapter(mAdapter);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any other result code, such as a cancelled puzzle, leaves the flags and the list as they
      // were.
      if (resultCode == Activity.RESULT_OK) {
         boolean starred = data.getBooleanExtra("starred", false);
         boolean solved = data.getBooleanExtra("solved", false);
         // next is an offset from the finished problem. For example, request code 4 with next = 1
         // opens problem 5. next = 0, or a target outside 0..numProblems()-1, only redraws the
         // list: with 10 problems, 9 + 1 = 10 is out of range.
         int next = data.getIntExtra("next", 0);
         logger.info("got result " + next);

         // requestCode is the problem index, because LaunchProblem passes the row position as the
         // request code.
         if (starred) {
            mStatus.setFlags(requestCode, ProblemSet.Status.FLAG_PROBLEM_STARRED);
         } else {
            mStatus.clearFlags(requestCode, ProblemSet.Status.FLAG_PROBLEM_STARRED);
         }
         if (solved) {
            mStatus.setFlags(requestCode, ProblemSet.Status.FLAG_PROBLEM_SOLVED);
         } else {
            mStatus.clearFlags(requestCode, ProblemSet.Status.FLAG_PROBLEM_SOLVED);
         }
         // Changing flags makes the Status dirty, as far as onPause's check shows, so these
         // changes are written out on the next pause.
         if (next == 0 || requestCode + next < 0 || requestCode + next >= mSet.numProblems()) {
            mAdapter.notifyDataSetChanged();
         } else {
            LaunchProblem(requestCode + next);
         }
      }
   }

   void LaunchProblem(int position) {
      String pgn = mSet.getProblem(position);
      String pkg = getPackageName();
      Intent intent = new Intent();
      intent.setClassName(pkg, pkg + ".ActivityPuzzle");
      intent.setType("");
      intent.putExtra("pgn", pgn);
      intent.putExtra("starred", mStatus.hasFlags(position, ProblemSet.Status.FLAG_PROBLEM_STARRED));
      intent.putExtra("solved", mStatus.hasFlags(position, ProblemSet.Status.FLAG_PROBLEM_SOLVED));
      // The position doubles as the request code, and onActivityResult relies on it to find which
      // problem the result belongs to.
      startActivityForResult(intent, position);
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      logger.warning("SHORT click on " + position);
      LaunchProblem(position);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return (super.onKeyDown(keyCode, event));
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

   private static class MyListAdapter extends BaseAdapter {
      private static Logger logger = Logger.getLogger("chess");
      private LayoutInflater mInflater;
      private ProblemSet mSet;
      private ProblemSet.Status mStatus;

      public MyListAdapter(Context context, ProblemSet set, ProblemSet.Status status) {
         mSet = set;
         mStatus = status;
         mInflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
         // When loading failed, the list shows no rows instead of dereferencing null.
         return mSet == null || mStatus == null ? 0 : mSet.numProblems();
      }

      @Override
      public Object getItem(int position) {
         // The item and its id are both just the row position; the row data is fetched from mSet
         // by position in getView.
         return position;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         LinearLayout view;
         // A recycled row view is reused when the list offers one; otherwise a new one is
         // inflated.
         if (convertView == null) {
            view = (LinearLayout) mInflater.inflate(R.layout.simple_list_item, null);
         } else {
            view = (LinearLayout) convertView;
         }
         // getProblem can return null for an unreadable entry, which shows a "bad entry"
         // placeholder.
         String pgn = mSet.getProblem(position);
         StringBuilder builder = new StringBuilder();
         TextView text = (TextView) view.findViewById(R.id.text);
         if (pgn == null) {
            builder.append("<b>bad entry</b>");
         } else {
            try {
               PGNFile file = new PGNFile(pgn);
               // The "&nbsp;" placeholders keep the marker column the same width whether a flag is
               // set or not.
               String correct = mStatus.hasFlags(position, ProblemSet.Status.FLAG_PROBLEM_SOLVED) ? "\u2713" : "&nbsp;";
               // The marker column holds the star first and then the check mark, in a monospaced
               // tt span, so the markers line up from row to row.
               String fav = mStatus.hasFlags(position, ProblemSet.Status.FLAG_PROBLEM_STARRED) ? "\u2605" : "&nbsp";
               builder.append(file.getAuthor());
               builder.append(" ");
               builder.append(file.getDate());
               builder.append("<br>");
               builder.append("<font size='-1'>");
               builder.append(file.getDescription());
               builder.append("</font>");
               builder.append("<br>");
               builder.append("<b>");
               builder.append("<tt>");
               builder.append(fav);
               builder.append(correct);
               builder.append("</tt>");
               builder.append(file.getStipulationFancy());
               builder.append("</b>");
            } catch (Exception e) {
               logger.severe("bad encoding at pos " + position + " " + e);
               builder.append("<b>problem for pos<br>");
               builder.append(position);
               builder.append("<br>");
               builder.append("" + e);
               builder.append("</b>");
            }
         }
         // The row is built as HTML markup and turned into styled text here, so the bold,
         // small-font and monospace parts appear as formatting.
         text.setText(Html.fromHtml(builder.toString()));
         return view;
      }
   }
}
