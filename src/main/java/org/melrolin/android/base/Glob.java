/*
 * Matches text against a pattern in which "*" stands for any run of characters, including none,
 * and "?" for exactly one, optionally ignoring case. match stores its arguments in fields, and
 * matchCharacter recurses over pattern and text positions, backtracking through each split a "*"
 * allows.
 */
package org.melrolin.android.base;

public class Glob {

	private String pattern;
	private String text;
	private boolean ignoreCase;

	public static boolean HasWildcards(String pattern) {
		for (int i = 0; i < pattern.length(); i++) {
			switch (pattern.charAt(i)) {
			case '?':
			case '*':
				return true;
			}
		}
		return false;
	}

	public boolean match(String text, String pattern, boolean ignoreCase) {
		this.text = text;
		this.pattern = pattern;
		this.ignoreCase = ignoreCase;
		return matchCharacter(0, 0);
	}

	// matches the pattern from index p against the text from index t
	private boolean matchCharacter(int p, int t) {
		if (p >= pattern.length() && t >= text.length()) {
			return true;
		}
		if (p >= pattern.length()) {
			return false;
		}

		switch (pattern.charAt(p)) {
		case '*':
			if (p + 1 < pattern.length()) {
				// j runs up to text.length() inclusive so that the star can also match an empty
				// remainder; e.g. "a*c" on "abbc" succeeds at j = 3.
				for (int j = t; j <= text.length(); j++) {
					if (matchCharacter(p + 1, j)) {
						return true;
					}
				}
				return false;
			}
			return true;
		case '?':
			if (t >= text.length()) {
				return false;
			}
			break;
		default:
			if (t >= text.length()) {
				return false;
			}
			String textStr = text.substring(t, t + 1);
			String patternStr = pattern.substring(p, p + 1);
			if (ignoreCase) {
				if (textStr.compareToIgnoreCase(patternStr) != 0)
					return false;
			} else {
				if (textStr.compareTo(patternStr) != 0)
					return false;
			}
			break;
		}
		return matchCharacter(p + 1, t + 1);
	}

}
