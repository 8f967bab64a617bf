/*
 * Checked exception thrown by chess code such as FEN reading, optionally carrying the Position it
 * concerns.
 */
package net.cynenor.android.problem;

public class ChessError extends Exception {

    private static final long serialVersionUID = 236432864286867L;
    public Position pos;

    public ChessError() {
    }

    public ChessError(String s) {
        super(s);
        pos = null;
    }

    public ChessError(String s, Position pos) {
        super(s);
        this.pos = pos;
    }

}
