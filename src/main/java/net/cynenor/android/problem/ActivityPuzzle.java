/*
 * Shows one chess puzzle passed in through the launching Intent and sends the user's choice back
 * to the caller. onCreate parses the "pgn" extra, builds the board position from its FEN tag, and
 * then hookupUI inflates the layout and wires up the board, the description, and the solution,
 * next and previous buttons. The starred and solved check boxes start from Intent extras. They are
 * read back in returnResult, which the next, previous and back-key paths all go through, so the
 * caller gets "next", "starred" and "solved" with RESULT_OK.
 */
package net.cynenor.android.problem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.Tracker;

public class ActivityPuzzle extends Activity {
    private MenuHelper mMenuHelper;

    private static Logger logger = Logger.getLogger("chess");
	

    /**
     * Shows message in a dialog with one OK button that only dismisses it; the solution button
     * uses it to reveal the move text.
     */
    private void Alert(String message) {
        logger.warning("Alert " + message);

        String button_ok = getString(R.string.button_ok);

        final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityPuzzle.this);
        alert.setMessage(message)
                .setPositiveButton(button_ok, null).show();
    }

    private CheckBox mSolved;
    private CheckBox mStarred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String pgnString = intent.getStringExtra("pgn");
        PGNFile pgn = new PGNFile(pgnString);
        // Stays null if the FEN tag cannot be parsed; the error is only logged, and the null
        // position is still handed to the board.
        Position pos = null;

        Tracker.TrackPage(this);

        try {
            pos = ChessIO.fromFEN(pgn.getValue("FEN"));
        } catch (ChessError e) {
            logger.severe("read error " + e);
        }

        // Must run before hookupUI, because Android accepts window features only before
        // setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The description has three lines: "White Date", then "Event", then the fancy stipulation
        // text; the move text is kept only for the solution dialog.
        hookupUI(pos, pgn.getValue("White") + " " +
                pgn.getValue("Date") + "\n" +
                pgn.getValue("Event") + "\n" +
                pgn.getStipulationFancy(),
                pgn.getMoves());

        mMenuHelper = new MenuHelper(this, "local://local/help_browser.html",
                "ActivityBrowsePrefs", false);

        // The check boxes are looked up in hookupUI, so these lines must come after it or the
        // fields are still null.
        mStarred.setChecked(intent.getBooleanExtra("starred", false));
        mSolved.setChecked(intent.getBooleanExtra("solved", false));
    }

    /**
     * update_direction is 1 for next, -1 for previous and 0 for back; the check box states travel
     * with it so the caller can store them, and finish closes the screen right after the result is
     * set.
     */
    private void returnResult(int update_direction) {
        Intent result = new Intent();

        result.putExtra("next", update_direction);
        result.putExtra("starred", mStarred.isChecked());
        result.putExtra("solved", mSolved.isChecked());

        setResult(RESULT_OK, result);
        finish();
    }

    private void hookupUI(Position pos, String description, final String moves) {
        setContentView(R.layout.puzzle);
        final ChessBoard chessboard =
                (ChessBoard) findViewById(R.id.eb_chessboard);
        chessboard.setPosition(pos);
        chessboard.setDrawSquareLabels(true);

        TextView predescription =
                (TextView) findViewById(R.id.description);
        predescription.setText(description);

        final Button b = (Button) findViewById(R.id.solution);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Alert(moves);
                logger.info("clicked solution");
            }
        });

        final ImageButton next = (ImageButton) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult(1);
                logger.info("clicked next");
            }
        });
        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult(-1);
                logger.info("clicked prev");
            }
        });

        mSolved = (CheckBox) findViewById(R.id.solved);
        mStarred = (CheckBox) findViewById(R.id.starred);

    }

    /**
     * The back key is consumed here so that leaving the puzzle still delivers a result with
     * direction 0, instead of the default cancelled result.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean ret;

        if (key == KeyEvent.KEYCODE_BACK) {
            returnResult(0);
            logger.info("back button");
            ret = true;
        } else
            ret = super.onKeyDown(key, event);

        return ret;
    }

    public boolean onCreateOptionsMenu(Menu m) {
        super.onCreateOptionsMenu(m);
        mMenuHelper.Register(m);
        return true;
    }

    /**
     * Returns true whatever item was chosen, after MenuHelper has handled it.
     */
    public boolean onOptionsItemSelected(MenuItem m) {
        super.onOptionsItemSelected(m);
        mMenuHelper.HandleSelection(m);
        return true;
    }
}
