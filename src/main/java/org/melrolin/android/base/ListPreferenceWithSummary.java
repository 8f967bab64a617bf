/*
 * A ListPreference built from the given labels, values and key, whose summary shows the label of
 * the current selection each time its row or dialog view is created and after its dialog closes.
 */
package org.melrolin.android.base;

import android.content.Context;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;

import java.util.logging.Logger;

public class ListPreferenceWithSummary extends ListPreference {
	private static Logger logger = Logger.getLogger("base");

	public ListPreferenceWithSummary(Context ctx, String key,
			String[] entries, String[] values) {
		super(ctx);
		setEntries(entries);
		setEntryValues(values);
		setKey(key);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The superclass stores a confirmed choice first, so the summary then reads the new value.
		super.onDialogClosed(positiveResult);
		UpdateSummary();
	}

	@Override
	protected View onCreateDialogView() {
		UpdateSummary();
		return super.onCreateDialogView();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		UpdateSummary();
		return super.onCreateView(parent);
	}

	/**
	 * Update summary ("displayed value") of this entry from current selection.
	 */
	public void UpdateSummary() {
		// getEntry() gives null when the stored value matches no entry, which clears the summary.
		setSummary(this.getEntry());
	}

}
