/*
 * Holds a table of UTF-8 strings joined by '\n' bytes and converts between a string and its id,
 * the byte offset where it starts; id 0 stands for the empty string. The constructor loads the
 * whole buffer and builds mFirstOccur, which makeId uses to jump to the first entry with the same
 * lead byte before scanning forward. makeString reads from an offset up to the next '\n'. Static
 * helpers detect non-ASCII text and map a fixed set of accented letters to plain ones.
 */
package org.melrolin.android.base;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import junit.framework.Assert;

public class RawStrings {
	private static Logger logger = Logger.getLogger("vocabulary");
	
	public static boolean isNonAscii(String str) {
		boolean is_non_ascii = false;
		for (int i = 0; i < str.length(); i++) {
			int asciival = str.charAt(i);
			if (asciival >= 128) { is_non_ascii = true; break; }
		}
		return is_non_ascii;
	}
	
	static HashMap<Character,Character> withoutAccent = createWithoutAccent();
	static HashMap<Character, Character> createWithoutAccent() {
		HashMap<Character, Character> out = new HashMap<Character,Character>(50);
		out.put('à', 'a');
		out.put('á', 'a');
		out.put('â', 'a');
		out.put('ä', 'a');
		out.put('è', 'e');
		out.put('é', 'e');
		out.put('ê', 'e');
		out.put('ë', 'e');
		out.put('ì', 'i');
		out.put('í', 'i');
		out.put('î', 'i');
		out.put('ï', 'i');
		out.put('ò', 'o');
		out.put('ó', 'o');
		out.put('ô', 'o');
		out.put('ö', 'o');
		out.put('ù', 'u');
		out.put('ú', 'u');
		out.put('û', 'u');
		out.put('ü', 'u');
		out.put('ñ', 'n');
		out.put('ç', 'c');
		out.put('ß', 's');
		return out;
	}
	
	// Replaces an accented character by its plain form, e.g. ä->a
	public static char translateAccentsChar(char c) {
		// Only the lowercase letters in the table are mapped: 'Ä' comes back unchanged, and 'ß'
		// becomes a single 's'.
		Character tmp = withoutAccent.get(c);
		if (tmp != null)
			return tmp;
		return c;
	}

	public static String translateAccents(String toedit) {
		// All-ASCII input is returned as the same object, with no copy.
		if (!isNonAscii(toedit))
			return toedit;
		StringBuilder translated = new StringBuilder(toedit.length());
		for (int i = 0; i < toedit.length(); i++)
			translated.append(translateAccentsChar(toedit.charAt(i)));
		return translated.toString();
	}

	private final int cmpUnsignedBytes(int c1, int c2) {
		// Maps a signed byte to 0..255 so UTF-8 lead bytes sort after ASCII, e.g. (byte)0xC3 = -61
		// becomes 195.
		int u1 = c1 >= 0 ? c1 : c1 + 256;
		int u2 = c2 >= 0 ? c2 : c2 + 256;
		return u1 - u2;
	}

	private final int strCmp(int index, byte[] id) {
		// Gives 0 only when the entry at index equals id byte for byte and is followed by '\n'.
		for (int j = 0; j < id.length; j++) {
			int cmp = cmpUnsignedBytes(mStr[index + j], id[j]);
			if (cmp != 0)
				return cmp;
		}
		return cmpUnsignedBytes(mStr[index + id.length], '\n');
	}

	private final byte[] decode(String encoded) {
		byte[] decoded;
		try {
			decoded = encoded.getBytes("utf-8");
		} catch (Exception e) {
			logger.severe("Failure decode ["+encoded+"]");
			decoded = new byte[0];
		}
		return decoded;
	}

	private final byte[] mStr;
	private final int[] mFirstOccur;

	private final static int[] initializeFirstOccur(byte[] str) {
		// For each lead byte, holds the offset of the '\n' before the first entry starting with
		// it, or -1; the loop stops one byte short of the end because it reads str[i + 1].
		int[] firstoccur = new int[256];
		for (int i = 0; i < 256; i++)
			firstoccur[i] = -1;
		for (int i = 0; i < str.length - 1; i++) {
			if (str[i] == '\n') {
				int j = str[i + 1];
				if (j < 0) j += 256;
				if (firstoccur[j] == -1) {
					firstoccur[j] = i;
				}
			}
		}
		return firstoccur;
	}

	public final int makeId(String encoded) {
		if (encoded.length() == 0) return 0;
		byte[] decoded = decode(encoded);
		int index = decoded[0];
		if (index < 0) index += 256;
		if (mFirstOccur[index] == -1) return -1;
		index = mFirstOccur[index];
		// A candidate needs room for decoded.length bytes and its '\n' before the end.
		for (; index < mStr.length - 1 - decoded.length; index++) {
			if (mStr[index] == '\n') {
				int i;
				// start of the string following the newline
				int i0 = index + 1;
				// Only entries of exactly the same byte length reach the byte comparison.
				int j = cmpUnsignedBytes(mStr[i0 + decoded.length],
						'\n');
				if (j != 0) {
					continue;
				}
				for (i = 0; i < decoded.length; i++) {
					j = cmpUnsignedBytes(mStr[i0 + i], decoded[i]);
					// A smaller entry means keep scanning, but a larger one ends the search, so
					// lookup depends on ascending unsigned byte order. Example: for the bytes \n a
					// b \n a c \n, makeId("ac") starts at offset 0, skips "ab" because b < c, and
					// returns 4.
					if (j < 0)
						break;
					if (j > 0)
						return -1;
					if (i == decoded.length - 1)
						return i0;
				}
			}
		}
		return -1;
	}

	public static final String makeString(int id, byte[] str) {
		if (id == 0) return "";
		if (id < 0)
			logger.severe("bad start " + id);
		int start = id;
		// The scan stops at the trailing '\n' that the constructor asserts; a negative id is only
		// logged.
		while (str[id] != '\n')
			id++;
		try {
			return new String(str, start, id - start, "utf-8");
		} catch (Exception e) {
			logger.severe("Failure makeString " + e);
			return "@ERROR@";
		}
	}

	public final String makeString(int id) {
		return makeString(id, mStr);
	}

	public RawStrings(InputStream stream) {
		logger.info("loading strings");
		long starttime = System.currentTimeMillis();
		byte[] str;
		try {
			str = FileIO.ReadFromStream(stream, true, true);
		} catch (Exception e) {
			logger.severe("Failure loading string" + e);
			// Load failures are fatal, because the object cannot work without its buffer.
			throw new RuntimeException("Failure loading strings", e);
		}
		mStr = str;
		logger.info("loaded "+mStr.length+" bytes");
		logger.info("string loading took " + (System.currentTimeMillis() - starttime) + "ms");
		Assert.assertTrue(mStr[mStr.length-1] == '\n');
		starttime = System.currentTimeMillis();
		mFirstOccur = initializeFirstOccur(mStr);
		logger.info("initialize first occur took " + (System.currentTimeMillis() - starttime) + "ms");
	}
}
