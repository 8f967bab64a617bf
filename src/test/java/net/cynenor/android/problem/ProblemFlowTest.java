package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrolin.android.base.FileIO;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProblemFlowTest {

    private static String status(ActivityBrowseSets sets, int row) {
        return (String) ((Map<?, ?>) sets.getListAdapter().getItem(row)).get("status");
    }

    @Test
    public void fromSplashToPuzzleAndBack() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        splash.findViewById(R.id.splash_continue).performClick();
        Intent toSets = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());

        ActivityController<ActivityBrowseSets> setsController =
                Robolectric.buildActivity(ActivityBrowseSets.class, toSets).setup();
        ActivityBrowseSets sets = setsController.get();
        ListAdapter setRows = sets.getListAdapter();
        assertEquals(2, setRows.getCount());
        assertEquals("Mate in one", ((Map<?, ?>) setRows.getItem(0)).get("name"));
        assertEquals("3 Problems (0 \u2713, 0 \u2605)", status(sets, 0));

        shadowOf(sets.getListView()).performItemClick(0);
        Intent toProblems = shadowOf(sets).getNextStartedActivity();
        assertTrue(toProblems.getType().endsWith("/Mate_in_one"));

        ActivityController<ActivityBrowseProblems> problemsController =
                Robolectric.buildActivity(ActivityBrowseProblems.class, toProblems).setup();
        ActivityBrowseProblems problems = problemsController.get();
        assertEquals(3, problems.getListAdapter().getCount());
        TextView row = (TextView) problems.getListAdapter().getView(0, null, problems.getListView())
                .findViewById(R.id.text);
        assertEquals("Anonymous 2026\nBack rank \u2013 the corner\n\u00a0\u00a0mate in 1",
                row.getText().toString());

        shadowOf(problems.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult toPuzzle = shadowOf(problems).getNextStartedActivityForResult();
        assertEquals(1, toPuzzle.requestCode);
        assertTrue(toPuzzle.intent.getStringExtra("pgn").contains("[Black \"b#1\"]"));

        shadowOf(problems).receiveResult(toPuzzle.intent, Activity.RESULT_OK,
                new Intent().putExtra("starred", true).putExtra("solved", true).putExtra("next", 1));
        ShadowActivity.IntentForResult toNext = shadowOf(problems).getNextStartedActivityForResult();
        assertEquals(2, toNext.requestCode);
        assertTrue(toNext.intent.getStringExtra("pgn").contains("amazon"));

        problemsController.pause();
        ProblemSet.Status saved = (ProblemSet.Status) FileIO.ReadFromFile(toProblems.getType() + ".sta", true, true);
        assertTrue(saved.hasFlags(1, ProblemSet.Status.FLAG_PROBLEM_SOLVED | ProblemSet.Status.FLAG_PROBLEM_STARRED));

        setsController.pause().resume();
        assertEquals("3 Problems (1 \u2713, 1 \u2605)", status(sets, 0));
    }
}
