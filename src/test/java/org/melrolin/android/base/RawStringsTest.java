/*
 * Tests RawStrings lookups in both directions on a small gzip-packed table built in memory, along
 * with its static accent helpers.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RawStringsTest {

    /** A sorted table in FileIO's format; it starts with the empty string, id 0 */
    static RawStrings table(String... strings) throws Exception {
        // The leading newline makes the empty string entry 0, so "apple" becomes id 1. The callers
        // pass strings already sorted, with the accented entry last.
        byte[] data = ("\n" + String.join("\n", strings) + "\n").getBytes("utf-8");
        byte[] gzip = FileIO.GzipBytes(data);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The header carries the compressed length and must come before the gzip body.
        FileIO.WriteRiffHeader(16, gzip.length, file);
        file.write(gzip);
        return new RawStrings(new ByteArrayInputStream(file.toByteArray()));
    }

    @Test
    public void idsOfPresentAndAbsentStrings() throws Exception {
        RawStrings strings = table("apple", "banana", "banane", "zoo", "\u00e7ava");
        for (String s : new String[] { "apple", "banana", "banane", "zoo", "\u00e7ava" })
            assertEquals(s, strings.makeString(strings.makeId(s)));
        assertEquals(0, strings.makeId(""));
        assertEquals("", strings.makeString(0));
        assertEquals(1, strings.makeId("apple"));
        assertEquals(-1, strings.makeId("cherry"));
        assertEquals(-1, strings.makeId("bananb"));
        assertEquals(-1, strings.makeId("bananas"));
        assertEquals(-1, strings.makeId("\u00e7avas"));
    }

    @Test
    public void accentsAreTranslated() {
        assertEquals("cava deja", RawStrings.translateAccents("\u00e7ava d\u00e9j\u00e0"));
        String plain = "plain";
        // Input with nothing to translate comes back as the very same object.
        assertSame(plain, RawStrings.translateAccents(plain));
        assertEquals('\u00c9', RawStrings.translateAccentsChar('\u00c9'));
        assertTrue(RawStrings.isNonAscii("d\u00e9j\u00e0"));
        assertFalse(RawStrings.isNonAscii("deja"));
    }
}
