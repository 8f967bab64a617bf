/*
 * Tests FlashCardItem scheduling and FlashCardSet review order, key joining, string form and
 * statistics. Days are short day numbers, and a NextRep of -1 means a card has no scheduled day
 * and is still being acquired. card() builds a card already in retention, so that interval and
 * easiness rules can be checked from a known state.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class FlashCardTest {

    /** A card in retention: easiness 2.50, two retention reps since its last lapse */
    static FlashCardItem card(String key, int grade, int last, int next) {
        return new FlashCardItem(key.getBytes(), (byte) grade, (short) 250, (byte) 1, (byte) 2, (byte) 1,
                (byte) 2, (short) last, (short) next);
    }

    @Test
    public void firstIntervals() {
        // The expected first interval is indexed by grade: grades 2, 3, 4 and 5 give 1, 3, 4 and 5
        // days after day 100.
        int[] days = { 0, 0, 1, 3, 4, 5 };
        for (int grade = 2; grade <= 5; grade++) {
            FlashCardItem item = new FlashCardItem("e4".getBytes());
            assertEquals(-1, item.Update((short) 100, (byte) grade, null));
            assertEquals(100 + days[grade], item.NextRep());
            assertEquals(FlashCardItem.TYPE_RET, item.Type());
        }
        // Grade 1 keeps a new card in acquisition with no day set; a later grade 3 on day 101 is
        // expected to schedule it only one day ahead (102), not the 3 days that a first grade 3
        // gives.
        FlashCardItem item = new FlashCardItem("e4".getBytes());
        item.Update((short) 100, (byte) 1, null);
        assertEquals(-1, item.NextRep());
        assertEquals(FlashCardItem.TYPE_ACQ, item.Type());
        item.Update((short) 101, (byte) 3, null);
        assertEquals(102, item.NextRep());
    }

    @Test
    public void retentionScalesTheIntervalByEasiness() {
        // Due on day 110 after a 10-day interval: grade 5 raises easiness from 250 to 260, and the
        // new interval is 10 * 2.60 = 26 days, giving day 136.
        FlashCardItem due = card("d4", 4, 100, 110);
        due.Update((short) 110, (byte) 5, null);
        assertEquals(260, due.Easiness());
        assertEquals(110 + 26, due.NextRep());

        // A review 5 days early keeps easiness at 250, and the next day is expected at 105 + 10.
        FlashCardItem ahead = card("d4", 4, 100, 110);
        ahead.Update((short) 105, (byte) 5, null);
        assertEquals(250, ahead.Easiness());
        assertEquals(105 + 10, ahead.NextRep());

        // With a Random the interval gets noise, and the test accepts up to 3 days either side of
        // 136.
        FlashCardItem noisy = card("d4", 4, 100, 110);
        noisy.Update((short) 110, (byte) 5, new Random(7));
        assertTrue(Math.abs(noisy.NextRep() - 136) <= 3);

        FlashCardItem hard = new FlashCardItem("c4".getBytes(), (byte) 4, (short) 140, (byte) 1, (byte) 2,
                (byte) 1, (byte) 2, (short) 100, (short) 110);
        hard.Update((short) 110, (byte) 2, null);
        assertEquals(130, hard.Easiness());
        // Grade 5 adds 10 (250 to 260 above), so 995 would become 1005; the test expects 1000
        // instead.
        FlashCardItem easy = new FlashCardItem("c4".getBytes(), (byte) 4, (short) 995, (byte) 1, (byte) 2,
                (byte) 1, (byte) 2, (short) 100, (short) 110);
        easy.Update((short) 110, (byte) 5, null);
        assertEquals(1000, easy.Easiness());
    }

    @Test
    public void firstRetentionAfterALapseHasTheFixedInterval() {
        // Grades 0 and 1 both count as a lapse. The card drops out of the schedule, a grade 4 the
        // next day brings it back one day later, and the following grade 4 is expected to give a
        // fixed 6 days.
        for (int lapse = 0; lapse <= 1; lapse++) {
            FlashCardItem item = card("Nf3", 4, 100, 110);
            item.Update((short) 110, (byte) lapse, null);
            assertEquals(-1, item.NextRep());
            item.Update((short) 111, (byte) 4, null);
            assertEquals(112, item.NextRep());
            item.Update((short) 112, (byte) 4, null);
            assertEquals("lapse with grade " + lapse, 112 + 6, item.NextRep());
        }
    }

    @Test
    public void stringsRoundTrip() throws Exception {
        FlashCardItem item = card("a,b", 3, 100, 110);
        // The key comes last, so a key containing commas still reads back whole.
        assertEquals("3,250,1,2,1,2,100,110,a,b", item.ToString());
        assertEquals(item.ToString(), FlashCardItem.MakeFromString(item.ToString()).ToString());
    }

    @Test
    public void reviewStackWithMarkers() {
        FlashCardSet set = new FlashCardSet();
        FlashCardItem due = card("due", 3, 90, 100);
        FlashCardItem overdue = card("overdue", 4, 98, 99);
        FlashCardItem later = card("later", 5, 100, 105);
        FlashCardItem new1 = new FlashCardItem("new1".getBytes());
        FlashCardItem new2 = new FlashCardItem("new2".getBytes());
        for (FlashCardItem c : new FlashCardItem[] { due, overdue, later, new1, new2 })
            set.AddCard(c);

        short now = 100;
        // Starting a review round returns a marker card whose payload counts the due cards. Here
        // that is 2: "overdue" at 99 and "due" at 100, while "later" at 105 is not yet due.
        FlashCardItem marker = set.GetNextCard(true, now, new Random(1));
        assertEquals(FlashCardItem.MAGIC_GRADE_FIRST_RETENTION, marker.Grade());
        assertEquals(2, marker.GetPayload());
        // The expected order is most overdue first, then an acquisition marker (null here), then
        // each new card twice in turn.
        List<FlashCardItem> expected = Arrays.asList(overdue, due, null, new1, new2, new1, new2);
        for (FlashCardItem e : expected) {
            FlashCardItem c = set.GetNextCard(false, now, null);
            if (e == null) {
                assertEquals(FlashCardItem.MAGIC_GRADE_FIRST_AQUIRE, c.Grade());
            } else {
                assertSame(e, c);
                c.Update(now, (byte) 4, null);
            }
        }
        // all cards acquired: learning ahead, earliest first
        marker = set.GetNextCard(false, now, null);
        assertEquals(FlashCardItem.MAGIC_GRADE_FIRST_LEARN_AHEAD, marker.Grade());
        assertEquals(5, marker.GetPayload());
        assertSame(overdue, set.GetNextCard(false, now, null));
        assertSame(later, set.GetNextCard(false, now, null));
    }

    @Test
    public void joinKeepsKnownCardsInTheNewOrder() {
        FlashCardSet set = new FlashCardSet();
        FlashCardItem a = card("a", 3, 100, 110);
        set.AddCard(a);
        set.AddCard(new FlashCardItem("b".getBytes()));
        // Joining keys c and a returns 1. The unknown key c becomes a new card, the card b not in
        // the list is dropped, and order follows the list.
        assertEquals(1, set.JoinCards(Arrays.asList("c".getBytes(), "a".getBytes())));
        assertEquals(2, set.NumCards());
        assertEquals(-1, set.GetCards().get(0).Grade());
        assertSame(a, set.GetCards().get(1));
        // The kept card is the same object and is still found by its key.
        assertSame(a, set.GetItemById("a".getBytes()));
    }

    @Test
    public void statsCountGradesAndSchedule() {
        FlashCardSet set = new FlashCardSet();
        set.SetTitle("Openings");
        set.AddCard(new FlashCardItem("u".getBytes()));
        set.AddCard(card("o", 3, 90, 99));
        set.AddCard(card("t", 4, 90, 100));
        set.AddCard(card("n", 5, 90, 101));
        set.AddCard(card("f", 2, 90, 120));
        // The rows are compared as exact HTML text, so any change to the cell markup or column
        // order breaks these asserts.
        String stats = set.StatsString(100);
        String row = "<tr><th>&nbsp;#&nbsp;</th>";
        for (int n : new int[] { 0, 0, 1, 1, 1, 1, 1 })
            row += "<td align=right>" + n + "</td>";
        assertTrue(stats.startsWith("<h3>[Openings] 5 Items</h3>"));
        assertTrue(stats.contains(row + "</tr>"));
        row = "<tr><th>&nbsp;#&nbsp;</th>";
        for (int n : new int[] { 1, 1, 1, 0, 0, 0, 1, 1 })
            row += "<td align=right>" + n + "</td>";
        assertTrue(stats, stats.contains(row + "</tr>"));
    }
}
