/*
 * Tests LearningDrill's weighted draws and history, and LearningGame's rounds and timer, under
 * Robolectric. Game records every UpdateCallback call, so each assert inspects the latest reported
 * state: searched item, last guess, correct and false counts, wrong flag and seconds left. The
 * timer only moves when the test idles the main looper for a set duration.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    private final List<String> items = Arrays.asList("K", "Q", "R", "B");

    @Test
    public void weightsFollowTheAnswers() {
        // History 0: three right answers make K rare, and one wrong answer makes R the most common
        // draw.
        LearningDrill<String> drill = new LearningDrill<String>(0, items);
        for (int i = 0; i < 3; i++)
            drill.RateItem("K", true);
        drill.RateItem("R", false);
        int[] counts = new int[4];
        for (int i = 0; i < 6000; i++)
            counts[items.indexOf(drill.GetNextItem())]++;
        // weights 1 : 1000 : 4000 : 1000
        assertTrue(counts[0] < 50);
        assertTrue(counts[2] > 3 * counts[1]);
        assertTrue(counts[2] > 3 * counts[3]);
    }

    @Test
    public void historyKeepsRecentItemsOut() {
        // History 3 over 4 items leaves one allowed item each draw, so the drawn sequence repeats
        // with period 4.
        LearningDrill<String> drill = new LearningDrill<String>(3, items);
        List<String> drawn = new ArrayList<String>();
        for (int i = 0; i < 40; i++)
            drawn.add(drill.GetNextItem());
        for (int i = 4; i < drawn.size(); i++)
            assertEquals(drawn.get(i - 4), drawn.get(i));
    }

    /** UpdateCallback's arguments, the latest last */
    static class Game extends LearningGame<String> {
        final List<Object[]> calls = new ArrayList<Object[]>();
        final List<String> choices;

        Game(List<String> items, int historyLimit) {
            // The test expects 2 seconds per round, the last value reported after NewGame.
            super(3, 2, historyLimit, items);
            choices = items;
        }

        @Override
        protected void UpdateCallback(String searched, String lastguess, int numCorrectAnswers,
                int numFalseAnswers, boolean guessedWrong, int secondsRemaining) {
            calls.add(new Object[] { searched, lastguess, numCorrectAnswers, numFalseAnswers, guessedWrong,
                    secondsRemaining });
        }

        Object[] last() {
            return calls.get(calls.size() - 1);
        }

        String wrongGuess() {
            // Returns the first item that is not currently searched, so it is always a wrong
            // guess.
            return choices.stream().filter(s -> !s.equals(last()[0])).findFirst().get();
        }
    }

    @Test
    public void roundsAnswersAndTimeout() {
        Game game = new Game(items, 1);
        game.NewGame();
        String searched = (String) game.last()[0];
        assertEquals(Arrays.asList(searched, null, 0, 0, false, 2), Arrays.asList(game.last()));

        String wrong = game.wrongGuess();
        game.CheckAnswer(wrong);
        // A wrong guess raises the false count and keeps the same searched item.
        assertEquals(Arrays.asList(searched, wrong, 0, 1, true, 2), Arrays.asList(game.last()));
        // A right answer after a wrong one moves on to a new item, but the correct count stays 0.
        game.CheckAnswer(searched);
        String second = (String) game.last()[0];
        assertNotEquals(searched, second);
        assertEquals(Arrays.asList(second, null, 0, 1, false, 2), Arrays.asList(game.last()));

        // Each idled second lowers the seconds left. At 0 the round counts as false, with
        // guessedWrong true and no guess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, game.last()[5]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(second, null, 0, 2, true, 0), Arrays.asList(game.last()));

        // Answering after the timeout reports a null searched item, and the false count stays at
        // 2.
        game.CheckAnswer(second);
        assertNull(game.last()[0]);
        assertEquals(2, game.last()[3]);

        // NewGame resets the counts, so a right first answer gives 1.
        game.NewGame();
        game.CheckAnswer((String) game.last()[0]);
        assertEquals(1, game.last()[2]);

        // two items with a history limit above their count: the game takes turns between them
        Game pair = new Game(Arrays.asList("K", "Q"), 5);
        pair.NewGame();
        String first = (String) pair.last()[0];
        pair.CheckAnswer(first);
        assertNotEquals(first, pair.last()[0]);
    }
}
