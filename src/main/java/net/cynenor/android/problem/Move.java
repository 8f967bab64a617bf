/*
 * Value type for a move, compared and hashed on all three fields.
 */
package net.cynenor.android.problem;

/** Represents a move by its from and to locations and a promotion piece if any. */

public class Move {

    public int from;
    public int to;
    public int promoteTo;

    public
    Move(int from, int to, int promoteTo)
    {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    public
    Move(Move move)
    {
        this.from = move.from;
        this.to = move.to;
        this.promoteTo = move.promoteTo;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        // Comparing classes exactly means an instance of a subclass never equals a plain `Move`.
        if ((o != null) && (o.getClass() == getClass())) {
            Move m = (Move) o;
            res = (from == m.from) && (to == m.to) && (promoteTo == m.promoteTo);
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Packs the fields as (64*from + to)*16 + promoteTo. For example from 12, to 28, promoteTo
        // 0 gives (768+28)*16 = 12736. Equal moves always get equal codes.
        int result = 64 * from;
        result += to;
        result *= 16;
        result += promoteTo;

        return result;
    }
};
