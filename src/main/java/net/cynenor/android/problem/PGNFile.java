/*
 * Holds PGN text as lines and splits it into the leading tag-pair header and the move text. The
 * constructor strips trailing '\r' and sets `moveStart` at the first non-empty line that does not
 * start with '['. `getValue` scans only the lines before that index, and the stipulation helpers
 * read the Black tag as a problem stipulation code.
 */
package net.cynenor.android.problem;

import java.util.logging.Logger;

public class PGNFile {

    private static Logger logger = Logger.getLogger("chess");

    final String[] mLines;
    /**
     * Index of the first move-text line; it equals `mLines.length` when every line belongs to the
     * header.
     */
    final int moveStart;

    /** cleanup tag values */
    private String
    massage(String line, String tag)
    {
        // Skips '[', the tag, the space and the opening quote, and drops the closing `"]`. For
        // example `[Event "Mates"]` with tag "Event" gives characters 8 to 12, "Mates".
        String value = line.substring(tag.length() + 3, line.length() - 2);
        if (value.equals("?")) {
            value = "";
        } else if (value.equals("????")) {
            value = "";
        } else {
            // Unknown date parts are cut off: "1990.??.??" becomes "1990", and "1990.05.??"
            // becomes "1990.05".
            if (value.endsWith(".??.??")) {
                value = value.substring(0, value.length() - 6);
            }
            if (value.endsWith(".??")) {
                value = value.substring(0, value.length() - 3);
            }
            if (value.equals("1/2")) {
                value = "1/2-1/2";
            }
        }
        return value;
    }

    /** get the value of a given tag from the file, NECN_PGN specified.
        informational tags go from characted 0 and until the first character
        of the move text section. */
    public String
    getValue(String tag)
    {
        for (int ii=0; ii< moveStart; ++ii) {
            String line = mLines[ii];
            // The space check keeps a tag from matching a longer one, so "Date" does not match
            // "DateX". Empty lines fail the length test, and the constructor leaves only '[' lines
            // and empty lines in the header. The first match wins.
            if ((line.length() >= (tag.length() + 3)) &&
                (line.charAt(tag.length() + 1) == ' ') &&
                (line.startsWith(tag,1))) {
                // as long as the tag is followed by one space
                // and is preceeded by the [ we are likely good
                // to find our tag and skip past the ["]
                return massage(line, tag);
            }
        }
        // An absent tag yields "", the same as a "?" value.
        return "";
    }

    public String
    getDescription()
    {
        return getValue("Event");
    }

    public String
    getDate()
    {
        return getValue("Date");
    }

    public String
    getAuthor()
    {
        return getValue("White");
    }

    public String
    getStipulation()
    {
        // A leading 'b' is spelled out, so "b#2" becomes "black to move #2".
        String stipulation = getValue("Black");
        if (stipulation.startsWith("b")) {
            stipulation = "black to move " + stipulation.substring(1);
        }
        return stipulation;
    }

    public String
    getStipulationFancy()
    {
        // Reads an optional 'b', then an optional 's', then one result symbol. Whatever follows is
        // appended, preceded by " in " when it starts with a digit 1 to 9; for example "s#2" gives
        // "self ", "mate ", then " in 2".
        StringBuilder b = new StringBuilder(80);
        String stipulation = getValue("Black");
        if (stipulation.startsWith("b")) {
            b.append("black to move, ");
            stipulation = stipulation.substring(1);
        }
        if (stipulation.startsWith("s")) {
            b.append("self ");
            stipulation = stipulation.substring(1);
        }
        if (stipulation.startsWith("#")) {
            b.append("mate ");
        } else if (stipulation.startsWith("+")) {
            b.append("white wins ");
        } else if (stipulation.startsWith("-")) {
            b.append("black wins ");
        } else if (stipulation.startsWith("=")) {
            b.append("draw ");
        } else if (stipulation.startsWith("p")) {
            b.append("stalemate ");
        } else {
            // unknown stipulation, keep it as is
            return b.append(stipulation).toString();
        }
        stipulation = stipulation.substring(1);
        if (stipulation.length() > 0) {
            char f = stipulation.charAt(0);
            if (('1' <= f) && (f <= '9')) {
                b.append(" in ");
            }
            b.append(stipulation);
        }
        return b.toString();
    }

    public String
    getMoves()
    {
        // Each move line is followed by "\n", so the result ends with a newline; '\r' was already
        // removed by the constructor.
        StringBuffer buf = new StringBuffer();
        for (int ii=moveStart; ii<mLines.length; ++ii) {
            buf.append(mLines[ii]);
            buf.append("\n");
        }
        return buf.toString();
    }

    public
    PGNFile(String pgn)
    {
        // `split` drops trailing empty strings, so trailing blank lines do not appear in `mLines`.
        mLines = pgn.split("\n");
        // massage lines to strip trailing \r that are sometimes part of the
        // data.
        // intercept moveStart as well
        int ii;
        for (ii = 0; ii < mLines.length; ++ii) {
            String line = mLines[ii];
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
                mLines[ii] = line;
            }
            // Empty lines are skipped and still count as header.
            if (line.length() == 0) {
            } else if (line.charAt(0) == '[') {
                // A malformed tag line is only logged and still counts as header.
                if (!line.endsWith("\"]")) {
                    logger.severe("malformed line: " + line);
                }
            } else {
                // The first other line starts the move text, and `ii` keeps its index for
                // `moveStart`.
                break;
            }
        }
        moveStart = ii;
    }
}
