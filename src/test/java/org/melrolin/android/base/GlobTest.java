/*
 * Checks Glob.match: * matches any run of characters, ? matches exactly one, and the whole string
 * must match. The last argument true makes the match ignore case. HasWildcards reports whether a
 * pattern holds * or ?.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobTest {

    @Test
    public void matchesWildcards() {
        Glob glob = new Glob();
        assertTrue(glob.match("Mate_in_two.pgn", "*.pgn", false));
        assertFalse(glob.match("Mate_in_two.pgn.ok", "*.pgn", false));
        assertTrue(glob.match("abc", "a?c", false));
        assertFalse(glob.match("ac", "a?c", false));
        // The first b is followed by c rather than d, so * must take "bc" to reach the final "bd".
        assertTrue(glob.match("abcbd", "*b*d", false));
        assertTrue(glob.match("a", "a*", false));
        // Empty text matches an empty pattern but not one that needs a character.
        assertTrue(glob.match("", "", false));
        assertFalse(glob.match("", "a", false));
        assertFalse(glob.match("ab", "a", false));
        assertTrue(glob.match("ABC", "a*c", true));
        assertFalse(glob.match("ABC", "a*c", false));
        assertTrue(Glob.HasWildcards("a*"));
        assertTrue(Glob.HasWildcards("?"));
        assertFalse(Glob.HasWildcards("abc"));
    }
}
