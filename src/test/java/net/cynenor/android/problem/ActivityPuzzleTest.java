/*
 * Starts the puzzle activity with a PGN text and flags in its extras, then checks the board, the
 * description, the solution dialog, the result handed back on leaving, and the menu. start builds
 * a fresh activity on each call, so every case begins from the same position. assertResult reads
 * the result through the activity's shadow.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPuzzleTest {
    /**
     * The FEN puts black r and k on g8 and h8, a white A on e5 and the white king on g1; the Black
     * tag "#1" is the stipulation the description shows.
     */
    static final String PGN = "[Event \"Smothered\"]\n[Date \"2026.??.??\"]\n[White \"Anonymous\"]\n"
            + "[Black \"#1\"]\n[FEN \"6rk/6pp/8/4A3/8/8/8/6K1 w - - 0 1\"]\n\n1. Af7# *\n";

    private static ActivityPuzzle start(boolean starred) {
        // These three extras are what the activity reads; solved always starts false here, so only
        // a ticked box can turn it true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPuzzle.class)
                .putExtra("pgn", PGN).putExtra("starred", starred).putExtra("solved", false);
        return Robolectric.buildActivity(ActivityPuzzle.class, intent).setup().get();
    }

    @Test
    public void showsBoardDescriptionAndSolution() {
        ActivityPuzzle puzzle = start(false);
        ChessBoard board = puzzle.findViewById(R.id.eb_chessboard);
        // Square (4, 4) is e5, from "4A3" in the fifth FEN rank; pieces are stored as their FEN
        // letters, so they are compared with chars.
        assertEquals('A', board.pos.getPiece(Position.getSquare(4, 4)));
        assertEquals('r', board.pos.getPiece(Position.getSquare(6, 7)));
        assertEquals('K', board.pos.getPiece(Position.getSquare(6, 0)));
        assertTrue(board.drawSquareLabels);
        // a short portrait screen leaves room for the controls below the board
        board.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.AT_MOST));
        // The board may take at most 75 percent of the offered height: with 560 px that is 560 *
        // 75 / 100 = 420 px.
        assertTrue(board.getMeasuredHeight() <= 560 * 75 / 100);
        // Author with the year taken from Date, then the Event, then the fancy stipulation with
        // the double space PGNFile gives it.
        assertEquals("Anonymous 2026\nSmothered\nmate  in 1",
                ((TextView) puzzle.findViewById(R.id.description)).getText().toString());

        puzzle.findViewById(R.id.solution).performClick();
        // The dialog shows the move text after the tag block, trailing newline included.
        assertEquals("1. Af7# *\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Showing the solution leaves the puzzle open.
        assertFalse(puzzle.isFinishing());
    }

    private static void assertResult(Activity puzzle, int next, boolean starred, boolean solved) {
        assertTrue(puzzle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).getResultCode());
        Intent result = shadowOf(puzzle).getResultIntent();
        // The getter defaults are chosen to differ from the expected value (99 for next, the
        // opposite boolean for the flags), so a missing extra fails the check.
        assertEquals(next, result.getIntExtra("next", 99));
        assertEquals(starred, result.getBooleanExtra("starred", !starred));
        assertEquals(solved, result.getBooleanExtra("solved", !solved));
    }

    @Test
    public void nextPrevAndBackReturnTheCheckBoxes() {
        ActivityPuzzle puzzle = start(true);
        ((CheckBox) puzzle.findViewById(R.id.solved)).setChecked(true);
        // Next returns next 1 and prev returns next -1; both carry the state of the two flags.
        puzzle.findViewById(R.id.next).performClick();
        // Starred passes through from the intent unchanged, while solved follows the box ticked
        // above.
        assertResult(puzzle, 1, true, true);

        puzzle = start(false);
        puzzle.findViewById(R.id.prev).performClick();
        assertResult(puzzle, -1, false, false);

        puzzle = start(true);
        // The back key also finishes with a result, with next 0, instead of leaving it unset.
        puzzle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(puzzle, 0, true, false);
    }

    @Test
    public void menuHasAboutAndHelp() {
        ActivityPuzzle puzzle = start(false);
        RoboMenu menu = new RoboMenu(puzzle);
        puzzle.onCreateOptionsMenu(menu);
        // Exactly two items, About first and Help second.
        assertEquals(2, menu.size());
        assertEquals("About", menu.getItem(0).getTitle().toString());
        puzzle.onOptionsItemSelected(menu.getItem(0));
        assertEquals(ActivityAbout.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Help", menu.getItem(1).getTitle().toString());
        puzzle.onOptionsItemSelected(menu.getItem(1));
        Intent help = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(ActivityHtml.class.getName(), help.getComponent().getClassName());
        // Help names its page in the intent type, the same way AboutAndHelpTest starts it.
        assertEquals("local://local/help_browser.html", help.getType());
    }
}
