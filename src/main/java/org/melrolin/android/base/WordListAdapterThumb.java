package org.melrolin.android.base;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.logging.Logger;

// Maps the 26 Latin letters (plus a leading section) to list positions.
public class WordListAdapterThumb extends WordListAdapter implements
		SectionIndexer {
	static Logger logger = Logger.getLogger("vocabulary");

	static char getNormalizedFirstChar(String word) {
		// Each word must be non-empty, or charAt(0) throws.
		char ch = word.charAt(0);
		return RawStrings.translateAccentsChar(ch);
	}

	static int[] initSectionMap(ArrayList<String> names) {
		// Sections 0 and 1 always map to position 0. Sections 2 to 26 take the first index whose
		// normalized first char matches, which is meaningful only for a list sorted by first
		// letter.
		int[] sections = new int[27];
		sections[0] = 0;
		sections[1] = 0;
		for (int i = 2; i < 27; i++) {
			sections[i] = -1;
		}
		for (int i = 0; i < names.size(); i++) {
			char fc = getNormalizedFirstChar(names.get(i));
			// This gives 1 for 'a' and 26 for 'z'.
			int cl = (fc - 'a') + 1;
			assert 1 <= cl && cl <= 26;
			if (sections[cl] == -1) {
				sections[cl] = i;
			}
		}
		// by default we get -1 for unmatched sections, this fixes it up
		for (int i = 2; i < 27; i++) {
			// If no word starts with 'c', section 3 takes section 2's position, so the thumb lands
			// on the start of the preceding letter.
			if (sections[i] < 0)
				sections[i] = sections[i - 1];
		}

		return sections;
	}

	final ArrayList<String> mNames;
	/*
	 * Indices to the sections. There are 27: 0 is sort of before for naff words,
	 * then 26 Latin letters.
	 */
	final int[] mSectionMap;

	public WordListAdapterThumb(Context context, int layout,
			ArrayList<String> words) {
		super(context, layout, words);
		mNames = words;
		mSectionMap = initSectionMap(mNames);
	}

	// Returns thumb index for section i, i.e., title
	@Override
	public int getPositionForSection(int section) {
		logger.info("sec -> pos " + section + " "
				+ mSectionMap[section]);
		return mSectionMap[section];
	}

	// Returns the section to which position i belongs
	@Override
	public int getSectionForPosition(int position) {
		logger.info("pos -> sec " + position);
		int sect;
		if (position < mSectionMap[1]) {
			sect = 0;
		} else {
			char fch = getNormalizedFirstChar(mNames.get(position));
			sect = (fch - 'a') + 1;
			// Characters outside 'a' to 'z' are clamped to the ends: a digit such as '0' gives -48
			// and becomes section 0.
			if (sect < 0)
				sect = 0;
			else if (sect > 26)
				sect = 26;
		}
		return sect;
	}

	// Returns titled sections labels corresponding to section indices
	@Override
	public Object[] getSections() {
		logger.info("get  secs ");
		// These labels line up with mSectionMap: index 0 is empty, and indices 1 to 26 are "a" to
		// "z".
		String[] sections = new String[27];
		sections[0] = "";
		for (int i = 0; i < 26; i++) {
			char fst = (char) ('a' + i);
			sections[i + 1] = Character.toString(fst);
		}
		return sections;
	}

}
