/*
 * Plain JUnit tests of PGNFile: tag lookup and how tag values are cleaned, the move text, and the
 * stipulation texts built from the Black tag.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PGNFileTest {

    @Test
    public void readsTagsAndMoves() {
        // CRLF line ends, and a tag-like line after the move text.
        PGNFile pgn = new PGNFile("[Event \"Back rank\"]\r\n[Site \"?\"]\r\n[Date \"1999.??.??\"]\r\n"
                + "[Round \"????\"]\r\n[White \"Anonymous\"]\r\n[Black \"#2\"]\r\n[Result \"1/2\"]\r\n"
                + "[Annotator \"1999.05.??\"]\r\n\r\n1. Ra8# *\r\n[Eventual \"x\"]\r\n");
        assertEquals("Back rank", pgn.getDescription());
        assertEquals("Anonymous", pgn.getAuthor());
        // getDate keeps only the year.
        assertEquals("1999", pgn.getDate());
        // Trailing "??" parts are dropped from a dotted value.
        assertEquals("1999.05", pgn.getValue("Annotator"));
        // Values made only of "?" read as empty.
        assertEquals("", pgn.getValue("Site"));
        assertEquals("", pgn.getValue("Round"));
        // "1/2" is expanded to "1/2-1/2".
        assertEquals("1/2-1/2", pgn.getValue("Result"));
        // Tag names must match whole, so "Even" does not find Event, and tags after the move text
        // are not read as tags.
        assertEquals("", pgn.getValue("Even"));
        assertEquals("", pgn.getValue("Eventual"));
        // The moves start after the blank line; only the first line end comes back as "\n", later
        // ones are kept as they are.
        assertEquals("1. Ra8# *\n[Eventual \"x\"]\r\n", pgn.getMoves());
    }

    private static String fancy(String stipulation) {
        return new PGNFile("[Black \"" + stipulation + "\"]\n").getStipulationFancy();
    }

    @Test
    public void stipulationText() {
        // Prefixes s, b and p add self, black to move and stalemate; "+", "-" and "=" give the
        // result words; a count that is not a number gives "mate n" with one space, and an unknown
        // form such as "h#2" is returned as written.
        assertEquals("mate  in 2", fancy("#2"));
        assertEquals("self mate  in 3", fancy("s#3"));
        assertEquals("black to move, mate  in 1", fancy("b#1"));
        assertEquals("white wins ", fancy("+"));
        assertEquals("black wins  in 4", fancy("-4"));
        assertEquals("draw ", fancy("="));
        assertEquals("stalemate  in 2", fancy("p2"));
        assertEquals("mate n", fancy("#n"));
        assertEquals("h#2", fancy("h#2"));
        // getStipulation expands only the b prefix and keeps "#1" raw.
        assertEquals("black to move #1", new PGNFile("[Black \"b#1\"]\n").getStipulation());
    }
}
