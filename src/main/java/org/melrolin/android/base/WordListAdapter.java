/*
 * Shows one string per row by inflating the given layout and setting the word at that position as
 * its text. A recycled row is reused as it is, and only its text is replaced.
 */
package org.melrolin.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.logging.Logger;

public class WordListAdapter extends BaseAdapter {
	static Logger logger = Logger.getLogger("base");

	final LayoutInflater mInflater;
	final ArrayList<String> mNames;
	final int mLayout;

	@Override
	public int getCount() {
		return mNames.size();
	}

	public WordListAdapter(Context context, int layout, ArrayList<String> words) {
		mInflater = LayoutInflater.from(context);
		mNames = words;
		mLayout = layout;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Casts the whole row to TextView, so the layout's root view must be a TextView.
	 */
	public void DecorateView(View view, int pos) {
		TextView tv = (TextView) view;
		tv.setText(mNames.get(pos));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// Passing the parent with false applies its layout params without attaching the view.
			view = mInflater.inflate(mLayout, parent, false);
		} else {
			view = convertView;
		}
		DecorateView(view, position);
		return view;
	}
}
