package org.melrolin.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;
import java.util.logging.Logger;

/**
 * Configuration dialog for Settings that displays multiple check boxes.
 *
 * The list of items and their status can be stored in different preferences, so
 * we need to keep a copy of the state outside the Preferences world as well.
 */
public class MultipleChoiceDialog extends AlertDialog.Builder {
	/**
	 * State is copied into mFlags so the builder's check boxes can edit it; it is written back to
	 * the caller's list only when OK is pressed.
	 */
	private static Logger logger = Logger.getLogger("base");

	private CharSequence[] mItems;
	private boolean[] mFlags;
	private List<Boolean> mFlagArraySaved;
	DialogInterface.OnMultiChoiceClickListener mChoiceListener;
	private Runnable mRunnableOK;

	/**
	 * Entries in the arrays are shifted by this offset; with 0 the indexes match the caller's
	 * lists one to one.
	 */
	static final int META_OFFSET = 0;  // Offset for meta prefs not shown in list
	
	public MultipleChoiceDialog(Context ctx,
			List<String> itemtitles,
			List<Boolean> itemflags,
			String dialogTitle,
			Runnable runnableOK,
			String titleOK, String strSelectAll,
			String strSelectNone, String titleCancel) {
		super(ctx);
		// This needs to be in a separate string array for setMultiChoiceItems
		mItems = new CharSequence[META_OFFSET + itemtitles.size()];
		for (int idx = 0; idx < itemtitles.size(); idx++)
			mItems[idx+META_OFFSET] = itemtitles.get(idx);
		// itemflags must be as long as itemtitles, since the builder pairs each title with the
		// flag at the same index.
		mFlags = new boolean[META_OFFSET + itemflags.size()];
		for (int idx = 0; idx < itemflags.size(); idx++)
			mFlags[idx+META_OFFSET] = itemflags.get(idx);
		// We remember the list itself to keep the original objects
		mFlagArraySaved = itemflags;
		mRunnableOK = runnableOK;
		logger.info("@@ creating muliple choice dialog");
		mChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				logger.info("@@ multi choice dialog - clicked "+which);
			}
		};

		// The builder toggles values in mFlags in place as the boxes are clicked, so the OK
		// handler reads them back from there.
		setMultiChoiceItems(mItems, mFlags, mChoiceListener);
		setPositiveButton(titleOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logger.info("@@ multi choice dialog - ok button pressed");
				// Writes back into the list the caller supplied, so the caller sees the new flags
				// after the OK runnable runs.
				for (int idx=0; idx < mFlagArraySaved.size(); idx++)
					mFlagArraySaved.set(idx, mFlags[idx + META_OFFSET]);
				if (mRunnableOK != null)
					mRunnableOK.run();
			}});
		// Cancel copies nothing back, so the caller's list keeps its old values.
		setNegativeButton(titleCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logger.info("@@ multi choice dialog - cancel button pressed");
			}});
		if (dialogTitle != null) {
			setTitle(dialogTitle);
		}
	}
}
