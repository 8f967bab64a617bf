package org.melrolin.android.base;

import android.os.Handler;

import java.util.List;

/**
 * Runs rounds of a guessing game over a LearningDrill, with an optional countdown driven by a
 * Handler that ticks once a second.
 */
public class LearningGame<Item> {

	private Item mCurrentItem;
	private Item mLastGuess;
	private final LearningDrill<Item> mDrill;

	private boolean mGuessedWrong;
	private int mSecRemaining;

	private int mNumCorrectAnswers;
	private int mNumFalseAnswers;

	private final int mNumSecs; // timeout until guess invalid, 0 for no timeout
	private final int mNumRounds; // Number of rounds for a game

	public int Timeout() { return mNumSecs; }
	public int Rounds() { return mNumRounds; }

	public void NewGame() {
		mNumCorrectAnswers = 0;
		mNumFalseAnswers = 0;
		NextRound();
	}

	protected void UpdateCallback(Item searched, Item lastguess,
			int numCorrectAnswers, int numFalseAnswers, boolean guessedWrong,
			int secondsRemaining) {}
	
	private static final String TAG = "Notes";
	private final Handler mHandler = new Handler();
	private final Runnable mTask = new Runnable() {
		public void run() {
			TaskDecrementTimeAndSchedule();
		}
	};
	
	/**
	 * Constructor
	 * @param numSecs Timeout for entering a guess, or "0" for open ended process.
	 * @param historyLimit if >0, don't guess an item that occurred within the past
	 *        <historyLimit> iterations
	 * @param items the items to query, e.g. list of Note objects
	 */
	public LearningGame(int numSecs, int numRounds, int historyLimit,
			List<Item> items) {
		// Caps the history at size/2+1, and below the item count that LearningDrill requires.
		// Example: 10 items give a cap of 6, two items a cap of 1.
		if (historyLimit >= items.size()/2 + 1)
			historyLimit = Math.min(items.size()/2 + 1, items.size() - 1);
		mDrill = new LearningDrill<Item>(historyLimit, items);
		mNumSecs = numSecs;
		mNumRounds = numRounds;
	}

	private void TaskDecrementTimeAndSchedule() {
		if (mNumSecs != 0) {
			mSecRemaining--;
			if (mSecRemaining <= 0) {
				// abort due to timeout (emulated by null guess)
				CheckAnswer(null);
			} else {
				// Removes a pending tick first so that only one countdown callback is ever
				// scheduled.
				mHandler.removeCallbacks(mTask);
				mHandler.postDelayed(mTask, 1000);
			}
		}
		UpdateCallback(mCurrentItem, mLastGuess,
				mNumCorrectAnswers, mNumFalseAnswers, mGuessedWrong, mSecRemaining);
	}

	public void StopTimer() {
		mHandler.removeCallbacks(mTask);
	}


	private void NextRound() {
		// A round count of 0 means the game has no end; at the end, the callback gets null items
		// to signal game over.
		if (mNumRounds != 0 && mNumFalseAnswers + mNumCorrectAnswers == mNumRounds) {
			UpdateCallback(null, null, mNumCorrectAnswers, mNumFalseAnswers,
					mGuessedWrong, mSecRemaining);
			return;
		}

		mCurrentItem = mDrill.GetNextItem();

		mLastGuess = null;
		mSecRemaining = mNumSecs;
		// -1 marks that there is no timeout, so the tick handler never decrements it.
		if (mNumSecs==0) mSecRemaining = -1;
		mGuessedWrong = false;
		
		TaskDecrementTimeAndSchedule();
	}

	public void CheckAnswer(Item item) {
		StopTimer();
		
		mLastGuess = item;
		// A timeout passes null here, which never equals the current item and so counts as a wrong
		// guess.
		if (mCurrentItem.equals(item)) {
			// correct guess
			if (!mGuessedWrong) {
				// correct on first try
				mNumCorrectAnswers++;
			}
			// new round
			NextRound();
		} else {
			// incorrect guess
			if (!mGuessedWrong) {
				// wrong guess
				mGuessedWrong = true;
				mNumFalseAnswers++;
			}
			UpdateCallback(mCurrentItem, mLastGuess, mNumCorrectAnswers,
					mNumFalseAnswers, mGuessedWrong, mSecRemaining);
		}
	}

}
