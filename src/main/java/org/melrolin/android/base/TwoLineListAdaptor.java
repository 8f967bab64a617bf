/*
 * Supplies rows to a list view. Each row uses the platform two-line list item, with the upper line
 * showing one list's string and the lower line showing the string at the same index of a second
 * list. The constructor checks that the two lists have equal length. getView sets up a row once
 * and keeps its two TextViews in a holder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package org.melrolin.android.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.logging.Logger;

import junit.framework.Assert;

public class TwoLineListAdaptor extends BaseAdapter {
	private static Logger logger = Logger.getLogger("verbs");
	
	private final List<String> mUpper;
	private final List<String> mLower;
	private LayoutInflater mInflater;
	private final float mSize1;
	
	static class ViewHolder {
		TextView text1;
		TextView text2;
	}

	public TwoLineListAdaptor(Context context, float size1,
			List<String> upper, List<String> lower) {
		logger.info("two line view of size  "+lower.size());
		mUpper = upper;
		mLower = lower;
		mSize1 = size1;
		// Throws if the sizes differ. getCount counts only the upper list but getView indexes
		// both, so equal length keeps every lookup in range.
		Assert.assertEquals(upper.size(), lower.size());
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUpper.size();
	}

	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not either string.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		logger.info("populate pos "+position);
		// Only fresh rows get the upper line's pixel size and default typeface. Recycled rows keep
		// what was set here.
		if (convertView == null) {
			convertView = mInflater.inflate(
					android.R.layout.two_line_list_item, null /* parent */);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView
					.findViewById(android.R.id.text1);
			// The size is taken as raw pixels, so 24f gives 24 px whatever the screen density.
			holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize1);
			holder.text1.setTypeface(Typeface.DEFAULT);
			holder.text2 = (TextView) convertView
					.findViewById(android.R.id.text2);
			logger.info("populate "+holder.text1+" "+holder.text2);
			convertView.setTag(holder);
		} else {
			// This relies on the holder tag set above, so recycled views must come from this
			// adapter.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.text1.setText(mUpper.get(position));
		holder.text2.setText(mLower.get(position));

		return convertView;
	}
}
