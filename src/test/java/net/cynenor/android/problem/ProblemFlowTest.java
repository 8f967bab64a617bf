/*
 * Walks the app from the splash through the set list and the problem list to a puzzle and back,
 * and also checks broken or missing status files, debug keys and menus. Each activity is built
 * from the intent the previous one started, read from its shadow, so the test follows the path the
 * app takes. A set's status lives in a .sta file beside it. The problem list writes it when it
 * pauses, and the set list reads it again when it resumes.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FileIO;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.UpdateHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProblemFlowTest {

    private static String status(ActivityBrowseSets sets, int row) {
        // Set list rows are maps; the "status" key holds the summary text.
        return (String) ((Map<?, ?>) sets.getListAdapter().getItem(row)).get("status");
    }

    @Test
    public void fromSplashToPuzzleAndBack() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Continue starts the set list and finishes the splash.
        splash.findViewById(R.id.splash_continue).performClick();
        Intent toSets = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());

        ActivityController<ActivityBrowseSets> setsController =
                Robolectric.buildActivity(ActivityBrowseSets.class, toSets).setup();
        ActivityBrowseSets sets = setsController.get();
        ListAdapter setRows = sets.getListAdapter();
        // The splash installed two sets; the file name Mate_in_one is shown with spaces.
        assertEquals(2, setRows.getCount());
        assertEquals("Mate in one", ((Map<?, ?>) setRows.getItem(0)).get("name"));
        // Three problems, none solved (check mark) or starred (star).
        assertEquals("3 Problems (0 \u2713, 0 \u2605)", status(sets, 0));

        shadowOf(sets.getListView()).performItemClick(0);
        Intent toProblems = shadowOf(sets).getNextStartedActivity();
        // The chosen set travels in the intent type as its storage path without an extension.
        assertTrue(toProblems.getType().endsWith("/Mate_in_one"));

        ActivityController<ActivityBrowseProblems> problemsController =
                Robolectric.buildActivity(ActivityBrowseProblems.class, toProblems).setup();
        ActivityBrowseProblems problems = problemsController.get();
        assertEquals(3, problems.getListAdapter().getCount());
        TextView row = (TextView) problems.getListAdapter().getView(0, null, problems.getListView())
                .findViewById(R.id.text);
        // Author and year, the Event, then the stipulation indented by two no-break spaces and
        // with a single space, unlike the fancy text in PGNFileTest.
        assertEquals("Anonymous 2026\nBack rank \u2013 the corner\n\u00a0\u00a0mate in 1",
                row.getText().toString());

        shadowOf(problems.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult toPuzzle = shadowOf(problems).getNextStartedActivityForResult();
        // The request code equals the row clicked, 1 here.
        assertEquals(1, toPuzzle.requestCode);
        assertTrue(toPuzzle.intent.getStringExtra("pgn").contains("[Black \"b#1\"]"));

        // A result with next 1 makes the list open the following problem at once, with request
        // code 2.
        shadowOf(problems).receiveResult(toPuzzle.intent, Activity.RESULT_OK,
                new Intent().putExtra("starred", true).putExtra("solved", true).putExtra("next", 1));
        ShadowActivity.IntentForResult toNext = shadowOf(problems).getNextStartedActivityForResult();
        assertEquals(2, toNext.requestCode);
        assertTrue(toNext.intent.getStringExtra("pgn").contains("amazon"));

        RoboMenu menu = new RoboMenu(problems);
        problems.onCreateOptionsMenu(menu);
        assertEquals("About", menu.getItem(0).getTitle().toString());
        assertEquals("Help", menu.getItem(1).getTitle().toString());

        // Pausing writes the .sta file; FileIO reads the status object back to check the flags of
        // problem 1.
        problemsController.pause();
        ProblemSet.Status saved = (ProblemSet.Status) FileIO.ReadFromFile(toProblems.getType() + ".sta", true, true);
        assertTrue(saved.hasFlags(1, ProblemSet.Status.FLAG_PROBLEM_SOLVED | ProblemSet.Status.FLAG_PROBLEM_STARRED));

        setsController.pause().resume();
        // Resuming the set list reads the status again, so it now counts one solved and one
        // starred.
        assertEquals("3 Problems (1 \u2713, 1 \u2605)", status(sets, 0));
    }

    @Test
    public void missingOrUnreadableStatusShowsBroken() throws Exception {
        String dir = UpdateHelper.appStorageDir(RuntimeEnvironment.getApplication());
        // The splash installs the sets first; then one status is removed and the other replaced by
        // text that is not a status.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        FileCache.Delete(dir + "/Mate_in_one.sta");
        FileCache.Delete(dir + "/Mate_in_two.sta");
        Files.write(Paths.get(dir, "Mate_in_two.sta"), "not a status".getBytes());

        ActivityBrowseSets sets = Robolectric.buildActivity(ActivityBrowseSets.class).setup().get();
        // A missing and an unreadable status both show the drill_broken text.
        assertEquals(sets.getString(R.string.drill_broken), status(sets, 0));
        assertEquals(sets.getString(R.string.drill_broken), status(sets, 1));
    }

    @Test
    public void problemListOfAMissingSetIsEmpty() {
        // A set path with no files behind it gives an empty list, and pausing, which writes the
        // status, still succeeds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBrowseProblems.class)
                .setType(UpdateHelper.appStorageDir(RuntimeEnvironment.getApplication()) + "/Missing");
        ActivityController<ActivityBrowseProblems> controller =
                Robolectric.buildActivity(ActivityBrowseProblems.class, intent).setup();
        assertEquals(0, controller.get().getListAdapter().getCount());
        controller.pause();
    }

    private static void press(Activity activity, int key) {
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void keysSetTheLogLevelAndResetThePreferences() {
        ActivityBrowseSets sets = Robolectric.buildActivity(ActivityBrowseSets.class).setup().get();
        // A second PreferenceHelper reads the same shared preferences as the activity.
        PreferenceHelper prefs = new PreferenceHelper(sets);
        // Minus sets LogLevel to OFF and plus sets it back to INFO.
        press(sets, KeyEvent.KEYCODE_MINUS);
        assertEquals("OFF", prefs.getStringPreference("Debug:Misc:LogLevel"));
        press(sets, KeyEvent.KEYCODE_PLUS);
        assertEquals("INFO", prefs.getStringPreference("Debug:Misc:LogLevel"));

        // ShowBackups has no default in PreferenceHelper, so after the reset getPreferenceBool
        // falls back to an empty default, which parseBoolean reads as false.
        prefs.setBooleanPreference("Main:Misc:ShowBackups", true);
        // The @ key drops all stored values, stores the defaults again and shows a toast.
        press(sets, KeyEvent.KEYCODE_AT);
        assertEquals("preference reset", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getPreferenceBool("Main:Misc:ShowBackups"));
    }

    @Test
    public void setListMenuHasAboutAndHelp() {
        ActivityBrowseSets sets = Robolectric.buildActivity(ActivityBrowseSets.class).setup().get();
        RoboMenu menu = new RoboMenu(sets);
        sets.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Help", menu.getItem(1).getTitle().toString());

        // MenuHelper is built directly; Help starts the help page named in the intent type.
        new MenuHelper(sets, "local://local/help_browser.html", null, false).Help();
        assertEquals("local://local/help_browser.html", shadowOf(sets).getNextStartedActivity().getType());
    }
}
