/*
 * Holds one flash card's spaced-repetition state and reschedules it when a grade is recorded.
 * Update is the entry point. It first bumps the acquisition or retention counters. It then either
 * clears the schedule on a lapse, sets a first interval, or, for retention cards, adjusts easiness
 * and scales the previous interval before adding random noise. Days are short day numbers, and -1
 * in mLastRep or mNextRep means unscheduled. Grades of 100 and above mark marker items whose
 * payload sits in the easiness field, and items persist through the serialization hooks or as a
 * comma-separated line via ToString and MakeFromString.
 */
package org.melrolin.android.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Random;

public class FlashCardItem implements Serializable {

	private static final long serialVersionUID = 3L;

	// SuperMemo algorithm: intervals and item easiness factor
	private byte[] mId;
	/**
	 * Last grade: -1 for an unseen card, 0 to 5 after grading, and 100 or more for marker items;
	 * Type() buckets these values.
	 */
	private byte mGrade;
	/**
	 * A value of 250 means 2.5; RecalculateEasiness keeps it within 130..1000, and marker items
	 * reuse the field as their payload.
	 */
	private short mEasiness; // amplified by 100

	/**
	 * The Register methods cap these counters at Byte.MAX_VALUE, which keeps each within the
	 * single byte that writeObject stores for it.
	 */
	private short mAcquireReps;
	private short mRetentionReps;
	/**
	 * The since-lapse counters restart at 0 whenever a retention rep is graded 0 or 1;
	 * mRetentionRepsSinceLapse == 1 selects the fixed first interval in
	 * CalculateIntervalRetention.
	 */
	private short mAcquireRepsSinceLapse;
	private short mRetentionRepsSinceLapse;

	/**
	 * The difference between these two is the current interval, and -1 in either means not
	 * scheduled.
	 */
	private short mLastRep;
	private short mNextRep; // units as days

	public static final byte TYPE_UNSEEN = 0; // Grade -1
	public static final byte TYPE_ACQ = 1; // Grade [0-1]
	public static final byte TYPE_RET = 2; // Grade [2-5]
	public static final byte TYPE_SPECIAL = 3; // Grade > 5

	/**
	 * Grades for the marker items that FlashCardSet.GetNextCard puts in its review stack; all are
	 * at least 100, so IsSpecial recognises them and Type() reports TYPE_SPECIAL.
	 */
	public static final byte MAGIC_GRADE_FIRST_RETENTION = 100;
	public static final byte MAGIC_GRADE_FIRST_AQUIRE = 101;
	public static final byte MAGIC_GRADE_FIRST_LEARN_AHEAD = 102;

	/**
	 * Indexed by grade; only grades 2 to 5 reach it, from Update when an unseen card is first
	 * graded correctly.
	 */
	private static short[] INITIAL_INTERVAL = { 0, // grade 0
			0, // grade 1
			1, // 2
			3, // 3
			4, // 4
			5, // 5 -- perfect recall
	};

	private static short CalculateInitialInterval(short grade) {
		return INITIAL_INTERVAL[grade];
	}

	public static final short INTERVAL_SAME_DAY = 0;
	public static final short INTERVAL_NEXT_DAY = 1;

	/**
	 * Random jitter in days added to a retention interval, widening with the interval: 0 for the
	 * same day, 0 or +1 for one day, ±1 up to 10 days, ±3 up to 60, and beyond that ±interval/20;
	 * e.g. 100 days gives nextInt(11) - 5, so -5..+5.
	 */
	private short CalculateIntervalNoise(Random r, short interval) {
		short noise;
		if (interval == INTERVAL_SAME_DAY) {
			noise = 0;
		} else if (interval == INTERVAL_NEXT_DAY) {
			noise = (short) r.nextInt(2);
		} else if (interval <= 10) {
			noise = (short) (r.nextInt(3) - 1);
		} else if (interval <= 60) {
			noise = (short) (r.nextInt(7) - 3);
		} else {
			// 5% noise
			int fivePercentDays = interval / 20;
			noise = (short) (r.nextInt(fivePercentDays * 2 + 1) - fivePercentDays);
		}
		return noise;
	}

	/**
	 * Interval in days for a correct retention rep. The first retention rep after a lapse gets
	 * 600/grace, which is 6 days at the default grace of 100. Otherwise a rep on or after its due
	 * day multiplies the previous interval by easiness/grace, e.g. 10 days at easiness 250 gives
	 * 25, never below 1; a rep before its due day keeps the previous interval. It reads mNextRep,
	 * so Update must call it before overwriting that field.
	 */
	private short CalculateIntervalRetention(short now, short nextGrade,
			int grace) {
		assert (2 <= nextGrade && nextGrade <= 5);

		short interval = 0;
		if (mRetentionRepsSinceLapse == 1) {
			// first retention rep since lapse: fixed interval scaled by grace
			interval = (short) (600 / grace);
		} else {
			// subsequent, standard repeat
			interval = Interval();
			if (now >= mNextRep) { // standard case
				int newInterval = interval * mEasiness / grace;
				interval = (short) ((newInterval < 1) ? 1 : newInterval);
			} // else old interval preserved
		}
		return interval;
	}

	/**
	 * Grade 2 lowers easiness by 16, grade 3 by 14 and grade 5 raises it by 10, while grade 4
	 * leaves it unchanged; the result is clamped to 130..1000, e.g. 140 graded 2 gives 124, which
	 * is raised to 130.
	 */
	private static short RecalculateEasiness(short easiness, short nextGrade) {
		if (nextGrade == 2) {
			easiness -= 16;
		} else if (nextGrade == 3) {
			easiness -= 14;
		} else if (nextGrade == 5) {
			easiness += 10;
		} // grade=4: easiness unchanged
		if (easiness < 130) {
			easiness = 130;
		}
		if (easiness > 1000) {
			easiness = 1000;
		}
		return easiness;
	}

	/**
	 * Writes a fixed binary layout: id length and bytes, grade, easiness, the four counters as
	 * single bytes, then the two day numbers; readObject must read the fields in exactly this
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeShort(mId.length);
		out.write(mId);
		out.writeByte(mGrade);
		out.writeShort(mEasiness);
		out.writeByte(mAcquireReps);
		out.writeByte(mRetentionReps);
		out.writeByte(mAcquireRepsSinceLapse);
		out.writeByte(mRetentionRepsSinceLapse);
		out.writeShort(mLastRep);
		out.writeShort(mNextRep);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		short keyLen = in.readShort();
		mId = new byte[keyLen];
		in.read(mId);
		mGrade = in.readByte();
		mEasiness = in.readShort();
		mAcquireReps = in.readByte();
		mRetentionReps = in.readByte();
		mAcquireRepsSinceLapse = in.readByte();
		mRetentionRepsSinceLapse = in.readByte();
		mLastRep = in.readShort();
		mNextRep = in.readShort();
	}

	public FlashCardItem(byte[] key, byte grade, short easiness, byte a, byte ar,
			byte al, byte arl, short lastrep, short nextrep) {
		mId = key;
		mGrade = grade; // last grade :: [-1 .. 5]
		mEasiness = easiness;
		mAcquireReps = a;
		mRetentionReps = ar;
		mAcquireRepsSinceLapse = al;
		mRetentionRepsSinceLapse = arl;
		mLastRep = lastrep;
		mNextRep = nextrep;
	}

	/**
	 * A new card starts unseen (grade -1) with easiness 2.5 and no schedule.
	 */
	public FlashCardItem(byte[] key) {
		mId = key;
		mGrade = -1;
		mEasiness = 250;
		mAcquireReps = 0;
		mRetentionReps = 0;
		mAcquireRepsSinceLapse = 0;
		mRetentionRepsSinceLapse = 0;
		mLastRep = -1;
		mNextRep = -1;
	}

	/**
	 * Builds a marker item with an empty id; the grade is one of the MAGIC_GRADE values and the
	 * payload is stored in mEasiness, where GetPayload reads it back.
	 */
	public static FlashCardItem MakeSpecial(byte specialType, short payload) {
		return new FlashCardItem(new byte[] {}, specialType, payload,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) -1,
				(short) -1);
	}

	public static FlashCardItem MakeFromString(String line)
			throws UnsupportedEncodingException {
		// The limit of 9 keeps any commas inside the id in the last field; the fields are read in
		// the order ToString writes them.
		String[] textfields = line.split(",", 9);
		assert (textfields.length == 9);
		return new FlashCardItem(textfields[8].getBytes("UTF-8"),
				Byte.parseByte(textfields[0]), Short.parseShort(textfields[1]),
				Byte.parseByte(textfields[2]), Byte.parseByte(textfields[3]),
				Byte.parseByte(textfields[4]), Byte.parseByte(textfields[5]),
				Short.parseShort(textfields[6]), Short
						.parseShort(textfields[7]));
	}

	public String ToString() throws UnsupportedEncodingException {
		return mGrade + "," + mEasiness + "," + mAcquireReps
				+ "," + mRetentionReps + "," + mAcquireRepsSinceLapse
				+ "," + mRetentionRepsSinceLapse + "," + mLastRep
				+ "," + mNextRep + "," + new String(mId, "UTF-8");
	}

	public String InfoString(short now) {
		return "now: " + now + '\n' + "Grade: " + mGrade + '\n'
				+ "Easiness: " + mEasiness + '\n' + "AcquireReps: "
				+ mAcquireReps + '\n' + "RetentionReps: "
				+ mRetentionReps + '\n' + "AcquireRepsSinceLapse: "
				+ mAcquireRepsSinceLapse + '\n'
				+ "RetentionRepsSinceLapse: "
				+ mRetentionRepsSinceLapse + '\n' + "LastRep: "
				+ mLastRep + '\n' + "NextRep: " + mNextRep
				+ '\n';
	}

	public byte[] Id() {
		return mId;
	}

	public byte Grade() {
		return mGrade;
	}

	public short NextRep() {
		return mNextRep;
	}

	public short LastRep() {
		return mLastRep;
	}

	/**
	 * Marker items built by MakeSpecial use grades of 100 and above.
	 */
	public boolean IsSpecial() {
		return Grade() >= 100;

	}

	// payload, for special items
	public short GetPayload() {
		return mEasiness;
	}

	public short Easiness() {
		return mEasiness;
	}

	public short Type() {
		if (Grade() < 0) {
			return TYPE_UNSEEN;
		} else if (Grade() <= 1) {
			return TYPE_ACQ;
		} else if (Grade() <= 5) {
			return TYPE_RET;
		} else {
			return TYPE_SPECIAL;
		}
	}

	/** Interval between last and next repetitions */
	public short Interval() {
		return (short) (mNextRep - mLastRep);
	}

	/**
	 * Gives the same difference as Interval but as an int, so the comparators subtract without a
	 * short cast.
	 */
	public int RepInterval() {
		return mNextRep - mLastRep;
	}

	public static Comparator<FlashCardItem> CompShortestInterval() {
		return new Comparator<FlashCardItem>() {
			public int compare(FlashCardItem c1, FlashCardItem c2) {
				// Differences of values built from shorts always fit in an int, so these
				// subtractions cannot overflow.
				return c1.RepInterval() - c2.RepInterval();
			}
		};
	}

	public static Comparator<FlashCardItem> CompEarliestRep() {
		return new Comparator<FlashCardItem>() {
			public int compare(FlashCardItem c1, FlashCardItem c2) {
				return c1.mNextRep - c2.mNextRep;
			}
		};
	}

	public short TotalReps() {
		return (short) (mAcquireReps + mRetentionReps);
	}

	public short RentionReps() {
		return mRetentionReps;
	}

	public void RegisterAcquisitionRepetition() {
		if (mAcquireReps < Byte.MAX_VALUE)
			mAcquireReps++;
		if (mAcquireRepsSinceLapse < Byte.MAX_VALUE)
			mAcquireRepsSinceLapse++;
	}

	public void RegisterRetentionRepetition(short grade) {
		if (mRetentionReps < Byte.MAX_VALUE)
			mRetentionReps++;
		// A retention grade (2 or more) counts toward the streak; a lapse (grade 0 or 1) resets
		// both since-lapse counters.
		if (grade >= 2) {
			if (mRetentionRepsSinceLapse < Byte.MAX_VALUE)
				mRetentionRepsSinceLapse++;
		} else {
			mAcquireRepsSinceLapse = 0;
			mRetentionRepsSinceLapse = 0;
		}
	}

	/** Process user-specified grade for a flashcard. */
	public int Update(short now, byte grade, Random r) {
		return Update(now, grade, r, 100);
	}
	
	/**
	 * Records grade (0-5) for this card on day now and reschedules it, returning the grade it had
	 * before. grace divides retention intervals, so values above 100 shorten them, and a null r
	 * schedules without noise. The counters are updated according to the previous grade's type, so
	 * a card moving from acquisition into retention counts as an acquisition rep.
	 */
	public int Update(short now, byte grade, Random r, int grace) {
		assert (!IsSpecial());
		short lastgrade = Grade();

		if (lastgrade <= 1) {
			RegisterAcquisitionRepetition();
		} else {
			RegisterRetentionRepetition(grade);
		}

		if (grade <= 1) {
			// lapsed--not acquired
			// processing of last day is complete
			mNextRep = -1; // not yet acquired
			mGrade = grade;
			mLastRep = now;
		} else {
			// correct response
			if (lastgrade < 0) {
				// (re)learn -> acquiring, last day is complete
				mNextRep = (short) (now + CalculateInitialInterval(grade));
				mGrade = grade;
				mLastRep = now;
			} else if (lastgrade <= 1) {
				// (re)learn -> acquired, last day is complete
				mNextRep = (short) (now + 1);
				mGrade = grade;
				mLastRep = now;
			} else {
				// Easiness changes only for reps on or after the due day, so learning ahead leaves
				// it alone; it is updated before the interval is computed so that the new value
				// scales the interval.
				if (now >= mNextRep) {
					// scheduled retention rep: adjust easiness
					mEasiness = RecalculateEasiness(mEasiness, grade);
				}
				short new_interval = CalculateIntervalRetention(now, grade, grace);
				short noise = (r != null) ? CalculateIntervalNoise(r, new_interval) : 0;
				mNextRep = (short) (now + new_interval + noise);
				mGrade = grade;
				mLastRep = now;
			}

		}
		return lastgrade;
	}

}
