package org.melrolin.android.base;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

/**
 * Picks items at random, weighted by a per-item value, and keeps a short history so that a recent
 * item is not repeated.
 */
public class LearningDrill<Item> {
	private final Random mRandom;
	private final List<Item> mItems;  // The items to train
	private int[] mProbabilities;  // Relative probabilities to choose an item
	private int mProbScale;  // Scale for probabilities.
	private final LinkedList<Item> mHistory;  // Avoid presenting items soon after each other

	private static final String TAG = "@Base";
	private static final int VAL_INIT = 1000;

	public LearningDrill(int histSize, List<Item> items) {
		// Needs more items than history slots; otherwise every item could be in the history and
		// GetNextItem would loop forever.
		Assert.assertTrue(items.size() > histSize);
		mRandom = new Random();
		mItems = items;
		mHistory = new LinkedList<Item>();
		mProbabilities = new int[items.size()];
		for (int i=0; i<histSize; i++)
			mHistory.add(null);
		// mProbScale must always equal the sum of mProbabilities; RateItem keeps it in step.
		mProbScale = items.size() * VAL_INIT;
		for (int i=0; i < items.size(); i++)
			mProbabilities[i] = VAL_INIT;
	}

	public Item GetNextItem() {
		while (true) {
			int key = mRandom.nextInt(mProbScale);
			int prob;
			int idx = 0;
			// Walks the cumulative weights. Example: weights 1000,1000 and key 1500 gives
			// 1500-1000=500, which lands on index 1.
			while (0 <= key) {
				prob = mProbabilities[idx];
				if (prob < key) {
					key -= prob;
					idx++;
				} else {
					break;
				}
			}

			// Now key is in [0,P[idx]].
			if (!mHistory.contains(mItems.get(idx))) {
				// Drops the oldest entry so the history keeps its fixed length.
				mHistory.add(mItems.get(idx));
				mHistory.remove(0);
				return mItems.get(idx);
			}
		}
	}

	public void RateItem(Item item, boolean correct) {
		int idx = 0;
		// Items are matched by reference, not equals(); an item that is not in the list runs past
		// the end.
		while (mItems.get(idx) != item)
			idx++;
		int oldprob = mProbabilities[idx];
		int prob = oldprob;			
		if (correct) {
			// correct answers reduce probability
			if (prob >= 8) {
				prob /= 8;
			}
		} else {
			// incorrect answers increase probability
			prob *= 4;
		}
		mProbScale += prob - oldprob;
		mProbabilities[idx] = prob;
	}

}
