/*
 * Holds a titled deck of flash cards and decides which card to present next. GetNextCard drives a
 * session. On a new day it fills a review stack with a retention marker, the due retention cards
 * and an acquisition marker. Whenever the stack runs dry, it refills it from GetReviewItemsAquire
 * and then from learn-ahead cards. The stack is transient, so it exists only after a GetNextCard
 * call with newday true and is lost on serialization; ReorgAfterRegrade relies on it. The
 * remaining methods count cards, merge the deck with a list of ids, and render debug text and HTML
 * statistics tables.
 */
package org.melrolin.android.base;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

public class FlashCardSet implements Serializable {
	static final long serialVersionUID = 3L;
	private String mTitle;
	/**
	 * Deck order matters: GetItemsByGrade scans it front to back, so without a Random it picks the
	 * first matching cards.
	 */
	private Vector<FlashCardItem> mCards;
	/**
	 * Holds the cards and marker items waiting to be shown this session; a card may appear more
	 * than once, because acquisition cards are repeated.
	 */
	private transient List<FlashCardItem> mReviewStack;

	// day number relative to a fixed reference, in local standard time
	static short Time2Day(long now) {
		long tzadjust = TimeZone.getDefault().getRawOffset();
		// The constant shifts the epoch. The raw offset ignores DST, so the day boundary stays at
		// local standard midnight.
		long d = (tzadjust + now + 1280385024L) / 86400000L;
		assert (d > 0);
		assert (d < 30000L);
		return (short) d;
	}

	public static short Now() {
		return Time2Day(System.currentTimeMillis());
	}

	/**
	 * Rebuilds the deck in the order of oIds. A card whose id matches an existing card keeps its
	 * state, any other id gets a fresh unseen card, and existing cards absent from oIds are
	 * dropped. Ids are compared as Strings decoded with the platform charset, and a duplicated
	 * known id puts the same item object in the deck twice. Returns the number of fresh cards.
	 */
	public int JoinCards(List<byte[]> oIds) {
		// merge collection w/ backup
		int numNew = 0;
		HashMap<String, FlashCardItem> backup = new HashMap<String, FlashCardItem>(
				NumCards() * 2);
		for (FlashCardItem backupCard : mCards) {
			backup.put(new String(backupCard.Id()), backupCard);
		}
		Vector<FlashCardItem> newCards = new Vector<FlashCardItem>(
				oIds.size());
		for (byte[] Id : oIds) {
			String IdString = new String(Id);
			if (backup.containsKey(IdString)) {
				newCards.add(backup.get(IdString));
			} else {
				numNew++;
				newCards.add(new FlashCardItem(Id));
			}
		}
		mCards = newCards;
		return numNew;
	}

	public int NumCards() {
		return mCards.size();
	}

	/**
	 * Counts retention cards (grade 2 or more) that are due on or before nDay; the grade test
	 * excludes unscheduled and acquisition cards.
	 */
	public int NumCardScheduled(short nDay) {
		int nCount = 0;
		for (FlashCardItem c : mCards) {
			// include retention cards
			if (nDay >= c.NextRep() && c.Grade() >= 2) {
				nCount++;
			}
		}
		return nCount;
	}

	/**
	 * Counts cards whose NextRep lies in the half-open range (nDayFrom, nDayTo].
	 */
	public int NumCardWithinRepRange(short nDayFrom, short nDayTo) {
		int nCount = 0;
		for (FlashCardItem c : mCards) {
			if (nDayFrom < c.NextRep() && c.NextRep() <= nDayTo) {
				nCount++;
			}
		}
		return nCount;
	}

	public void AddCard(FlashCardItem c) {
		mCards.add(c);
	}

	public void SetCards(Vector<FlashCardItem> oCards) {
		mCards = oCards;
	}

	/**
	 * Returns the live vector rather than a copy, so changes to it change the deck.
	 */
	public List<FlashCardItem> GetCards() {
		return mCards;
	}

	private static boolean equal(byte[] x, byte[] y) {
		if (x.length != y.length) {
			return false;
		}
		for (int i = 0; i < x.length; i++) {
			if (x[i] != y[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans linearly, comparing id bytes, and returns null when no card matches.
	 */
	public FlashCardItem GetItemById(byte[] key) {
		for (FlashCardItem c : mCards) {
			if (equal(key, c.Id()))
				return c;
		}
		return null;
	}

	public void SetTitle(String sTitle) {
		mTitle = sTitle;
	}

	public String Title() {
		return mTitle;
	}

	/**
	 * Returns the title URL-encoded as UTF-8; if encoding throws, the fixed fallback name is
	 * returned.
	 */
	public String Filename() {
		String filename = "INVALID_NAME_UTF8_EXCEPTION";
		try {
			filename = URLEncoder.encode(mTitle, "UTF-8");
		} catch (Exception e) {
		}
		return filename;

	}

	public FlashCardSet() {
		mTitle = "";
		mCards = new Vector<FlashCardItem>(10);
		mReviewStack = null;
	}

	/** NumCardsInReview */
	public int NumCardsBads() {
		// Counts every card not in retention, which covers unseen and acquisition cards.
		int iCardsLeftinReview = 0;

		for (FlashCardItem i : mCards) {
			if (i.Type() != FlashCardItem.TYPE_RET) {
				iCardsLeftinReview++;
			}
		}
		return iCardsLeftinReview;
	}

	public int NumCardsGood() {
		int iCardsGood = 0;

		for (FlashCardItem i : mCards) {
			if (i.Type() == FlashCardItem.TYPE_RET) {
				iCardsGood++;
			}
		}
		return iCardsGood;
	}

	public int NumCardsWithGrade(short grade) {
		int count = 0;
		for (FlashCardItem i : mCards) {
			if (i.Grade() == grade) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Moves cards regraded back into acquisition to the front and drops cards
	 * regraded into retention from the pending review stack.
	 */
	public void ReorgAfterRegrade(FlashCardItem c, short oldgrade, short newgrade) {
		// A card dropped from retention to acquisition moves to the deck front, so the next
		// unshuffled GetItemsByGrade picks it before the others.
		if (oldgrade >= 2 && newgrade < 2) {
			// a regrade effect the candidates for acquisition in the front.
			// simple implementation: regrade moved item to front
			mCards.remove(c);
			mCards.insertElementAt(c, 0);
		}
		// Removes every copy, because acquisition cards can sit in the stack numRepeats times;
		// mReviewStack must already exist.
		if (newgrade >= 2) {
			while (mReviewStack.remove(c)) {
				// remove from future reviews
			}
		}
	}

	/**
	 * Collects cards with the given grade whose retention history matches earlycr: true takes
	 * cards that have had at least one retention rep, and false takes those that never have. When
	 * more than maxn match, the list is shuffled with r if one is given and then cut to the first
	 * maxn, so with a null r the earliest cards in deck order win. A cut result is a subList view
	 * of the collected list.
	 */
	public List<FlashCardItem> GetItemsByGrade(short grade, int maxn,
			boolean earlycr, boolean init, Random r) {
		List<FlashCardItem> newcards = new Vector<FlashCardItem>(maxn);
		for (FlashCardItem c : mCards) {
			if (c.Grade() == grade
					&& (earlycr == (c.RentionReps() > 0))) {
				newcards.add(c);
			}
		}
		if (newcards.size() > maxn) {
			if(r!=null) {
				Collections.shuffle(newcards, r);
			}
			newcards = newcards.subList(0, maxn);
		}
		assert (newcards.size() <= maxn);
		return newcards;
	}

	/**
	 * Returns retention cards due by day now, sorted with the shortest current interval first.
	 */
	public Vector<FlashCardItem> GetReviewItemsRetention(short now) {
		Vector<FlashCardItem> reviews = new Vector<FlashCardItem>(10);
		for (FlashCardItem i : mCards) {
			if (i.Grade() >= 2 && now >= i.NextRep()) {
				reviews.add(i);
			}
		}
		// shortest items first
		Collections.sort(reviews, FlashCardItem.CompShortestInterval());
		return reviews;
	}

	/**
	 * Returns retention cards not yet due, soonest first; GetNextCard uses it once no acquisition
	 * work remains.
	 */
	public Vector<FlashCardItem> GetReviewItemsLearnAhead(short now) {
		Vector<FlashCardItem> reviews = new Vector<FlashCardItem>(10);
		for (FlashCardItem i : mCards) {
			if (i.Grade() >= 2 && i.NextRep() > now) {
				reviews.add(i);
			}
		}
		// earliest items first
		Collections.sort(reviews, FlashCardItem.CompEarliestRep());
		return reviews;
	}

	/**
	 * Builds an acquisition batch in stages, each run only if the previous stage left room. First
	 * come grade-0 cards with retention history (at most maxNewCards), repeated numRepeats times,
	 * plus grade-1 cards with history. Next come grade-0 and grade-1 cards without history, the
	 * new ones limited to the unused part of maxNewCards. Last come unseen cards picked with r for
	 * any remaining new-card quota, also repeated. maxReviews is checked only between stages, so
	 * the result can be longer.
	 */
	public List<FlashCardItem> GetReviewItemsAquire(
			final int maxReviews, int maxNewCards,
			final int numRepeats, Random r) {
		List<FlashCardItem> reviews = new Vector<FlashCardItem>(maxReviews);

		final List<FlashCardItem> earlynew = GetItemsByGrade((short) 0,
				maxNewCards, true, true, null);
		final List<FlashCardItem> earlyresc = GetItemsByGrade((short) 1,
				maxReviews, true, false, null);

		for (int i = 0; i < numRepeats; i++) {
			reviews.addAll(earlynew);
		}
		reviews.addAll(earlyresc);

		if (earlynew.size() < maxNewCards && reviews.size() < maxReviews) {
			// For example, with 5 new cards allowed and 2 early grade-0 cards, this stage may add
			// up to 3 more.
			int maxLateNew = maxNewCards - earlynew.size();

			final List<FlashCardItem> newcards = GetItemsByGrade((short) 0,
					maxLateNew, false, true, null);
			final List<FlashCardItem> resccards = GetItemsByGrade((short) 1,
					maxReviews, false, false, null);
			for (int i = 0; i < numRepeats; i++) {
				reviews.addAll(newcards);
			}
			reviews.addAll(resccards);

			if (newcards.size() < maxLateNew && reviews.size() < maxReviews) {
				// Unseen cards draw on the same new-card quota as the grade-0 cards.
				int maxLateResc = maxLateNew - newcards.size();

				// fill up with randomly chosen unseen cards
				final List<FlashCardItem> lateresc = GetItemsByGrade((short) -1,
						maxLateResc, false, true, r);
				for (int i = 0; i < numRepeats; i++) {
					reviews.addAll(lateresc);
				}
			}
		}

		return reviews;
	}

	/**
	 * Pops the next item to show, or returns null when nothing remains. Items may be markers
	 * (IsSpecial) rather than cards: FIRST_RETENTION carries the number of due retention cards,
	 * FIRST_AQUIRE separates them from acquisition, and FIRST_LEARN_AHEAD carries the count of
	 * cards shown early. The first call must pass newday true, because that call creates the
	 * stack.
	 */
	public FlashCardItem GetNextCard(boolean newday, short now, Random r) {
		if (newday) {
			mReviewStack = new Vector<FlashCardItem>(0);
			List<FlashCardItem> early = GetReviewItemsRetention(now);
			mReviewStack.add(FlashCardItem.MakeSpecial(
					FlashCardItem.MAGIC_GRADE_FIRST_RETENTION, (short) early
							.size()));
			mReviewStack.addAll(early);
			mReviewStack.add(FlashCardItem.MakeSpecial(
					FlashCardItem.MAGIC_GRADE_FIRST_AQUIRE, (short) 0));
		}

		if (mReviewStack.size() == 0) {
			// Refills with up to 5 new cards, each shown twice, and checks the 10-review cap
			// between stages.
			mReviewStack = GetReviewItemsAquire(10, 5 ,2, r);
		}
		if (mReviewStack.size() == 0) {
			// this is the day when all cards are acquired
			List<FlashCardItem> scheduled = GetReviewItemsLearnAhead(now);
			if (scheduled.size() > 0) {
				mReviewStack.add(FlashCardItem.MakeSpecial(
						FlashCardItem.MAGIC_GRADE_FIRST_LEARN_AHEAD,
						(short) scheduled.size()));
				mReviewStack.addAll(scheduled);
			}
		}

		return (mReviewStack.size() > 0) ? mReviewStack.remove(0) : null;
	}

	/**
	 * Collects the next-rep day of every card, sorted ascending, so unscheduled cards (-1) come
	 * first.
	 */
	public Vector<Integer> RepList() {
		Vector<Integer> reps = new Vector<Integer>(mCards.size());
		for (FlashCardItem c : mCards) {
			reps.add((int) c.NextRep());
		}
		Collections.sort(reps);
		return reps;
	}

	/**
	 * Uses seven buckets: indexes 0-5 count grades 0-5, and index 6 counts unseen cards (any
	 * negative grade).
	 */
	public Vector<Integer> GradeHistogram() {
		Vector<Integer> grades = new Vector<Integer>(7);

		for (int i = 0; i <= 6; i++) {
			grades.add(0);
		}
		for (FlashCardItem c : mCards) {
			byte grade = c.Grade();
			assert (grade <= 5);
			if (grade < 0)
				grade = 6;
			grades.set(grade, grades.get(grade) + 1);
		}
		return grades;
	}

	/**
	 * Deck Summary Stats (debugging purposes, rough estimate) Grade histogram,
	 * Rep histogram
	 */
	public String DebugString() {
		final int histoGramLen = 2000;
		StringBuilder strBuild = new StringBuilder(histoGramLen);
		Vector<Integer> grades = GradeHistogram();
		strBuild.append("\ngrade histogram\n");
		for (int i = 0; i < grades.size(); i++) {
			if (grades.get(i) > 0) {
				strBuild.append(i + ": " + grades.get(i) + "\n");
			}
		}

		strBuild.append("\nrep histogram\n");
		Vector<Integer> reps = RepList();
		// Counts run lengths over the sorted days, e.g. [-1, -1, 3] prints "-1: 2" then "3: 1";
		// the last run is printed after the loop.
		int j = 0; // count pos
		int nlast = -1;
		for (int i = 0; i < reps.size(); i++) {
			int n = reps.get(i);
			if (n != nlast) {
				if (j > 0) {
					strBuild.append(nlast + ": " + j + "\n");
				}
				j = 1;
				nlast = n;
			} else {
				j++;
			}
		}
		if (j > 0) {
			strBuild.append(nlast + ": " + j + "\n");
		}
		return strBuild.toString();
	}

	/**
	 * Lays out x/y pairs nCol to a row under repeated header pairs; the list length must be a
	 * multiple of nCol.
	 */
	void BuildMultiColumnTable(int nCol, String cx, String cy,
			List<String> data_x, List<String> data_y, StringBuilder sOut) {
		int datalen = data_x.size();
		assert (datalen == data_y.size());
		assert (datalen % nCol == 0);
		sOut.append("<table border>");

		sOut.append("<tr>");
		for (int c = 0; c < nCol; c++) {
			sOut.append("<th>" + cx + "</th>");
			sOut.append("<th>" + cy + "</th>");
		}
		sOut.append("</tr>");

		for (int i = 0; i < datalen; i += nCol) {
			sOut.append("<tr>");
			for (int c = 0; c < nCol; c++) {
				sOut.append("<td>" + data_x.get(i + c) + "</td>");
				sOut.append("<td align=right>" + data_y.get(i + c) + "</td>");
			}
			sOut.append("</tr>");
		}

		sOut.append("</table>");
	}

	/**
	 * Builds a transposed table: a header row of x values and a second row of y values, each row
	 * led by its caption.
	 */
	void BuildTwoRowTable(String cx, String cy, List<String> data_x,
			List<String> data_y, StringBuilder sOut) {
		int datalen = data_x.size();
		assert (datalen == data_y.size());
		sOut.append("<table border>\n");

		sOut.append("<tr>");
		sOut.append("<th>" + cx + "</th>");
		for (int c = 0; c < datalen; c++) {
			sOut.append("<th>" + data_x.get(c) + "</th>");
		}
		sOut.append("</tr>\n");

		sOut.append("<tr>");
		sOut.append("<th>" + cy + "</th>");
		for (int c = 0; c < datalen; c++) {
			sOut.append("<td align=right>" + data_y.get(c) + "</td>");
		}
		sOut.append("</tr>\n");

		sOut.append("</table>\n");
	}

	/**
	 * Renders an HTML summary for day iDay: a grade table, with "-" for unseen cards, followed by
	 * a review schedule table.
	 */
	public String StatsString(int iDay) {
		StringBuilder sb = new StringBuilder(2000);

		sb.append("<h3>" + TitleString() + "</h3>");
		sb.append("<h4>Grade Distribution</h4>");
		Vector<String> grades = new Vector<String>(9);
		for (short grade = 0; grade <= 5; grade++) {
			grades.add("" + grade);
		}
		Vector<Integer> gradeHisto = GradeHistogram();
		Vector<String> counts = new Vector<String>(9);
		for (short grade = 0; grade <= 5; grade++) {
			counts.add("" + gradeHisto.get(grade));
		}

		grades.add("-");
		counts.add("" + gradeHisto.get(6));
		BuildTwoRowTable("Grade", "&nbsp;#&nbsp;", grades, counts, sb);

		sb.append("<h4>Review Schedule</h4>");

		counts.clear();
		grades.clear();

		Vector<Integer> reps = RepList();
		// sentinel terminating the scans below
		reps.add(1000000);
		int unscheduled = 0;
		// RepList sorts -1 first, so this loop counts unscheduled cards and leaves the scan index
		// just past them.
		while (unscheduled < reps.size() && reps.get(unscheduled) == -1) {
			unscheduled++;
		}

		// Each bin takes the not-yet-counted days up to iDay + offset, so the bins are disjoint:
		// over (before today), today, then up to 1, 2, 7 and 14 days ahead. For example, iDay 100
		// with days [-1, 98, 100, 105] gives over 1, 0d 1, 7d 1, the others 0, ∞ 0 and unscheduled
		// 1.
		int[] timeframes = { -1, 0, 1, 2, 7, 14 };
		int index = unscheduled;
		for (int i = 0; i < timeframes.length; i++) {
			if (timeframes[i] < 0) {
				grades.add("over");
			} else {
				grades.add(timeframes[i] + "d");
			}

			int nDayTo = iDay + timeframes[i];

			int j = 0;
			while (reps.get(index) <= nDayTo) {
				index++;
				j++;
			}
			counts.add("" + j);
		}
		grades.add("&infin;");
		// Counts everything past the 14-day bin, excluding the sentinel.
		counts.add("" + (reps.size() - 1 - index));
		grades.add("-");
		counts.add("" + unscheduled);
		BuildTwoRowTable("Day", "&nbsp;#&nbsp;", grades, counts, sb);

		return sb.toString();
	}

	public String TitleString() {
		return "[" + Title() + "] " + NumCards() + " Items";
	}

}
