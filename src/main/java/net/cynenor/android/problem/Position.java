package net.cynenor.android.problem;

import java.util.Arrays;

/**
 * The pieces on the 64 squares, as Piece codes, and the side to move. Square x, y is file x from
 * a and rank y from 1, stored at index y * 8 + x.
 */
public class Position {

    private final int[] squares;

    public boolean whiteMove;

    public Position() {
        squares = new int[64];
        Arrays.fill(squares, Piece.EMPTY);
        whiteMove = true;
    }

    public Position(Position other) {
        // The clone gives the copy its own array, so changing the copy leaves the original as it
        // is.
        squares = other.squares.clone();
        whiteMove = other.whiteMove;
    }

    /**
     * No range check: x and y must be 0 to 7. For example, (4, 3), which is e4, gives 28.
     */
    public static int getSquare(int x, int y) {
        return y * 8 + x;
    }

    public static int getX(int square) {
        return square % 8;
    }

    public static int getY(int square) {
        return square / 8;
    }

    /** a1 is dark */
    public static boolean darkSquare(int x, int y) {
        // a1 is (0, 0), whose sum is 0, so it is dark; the colour flips with each step along a
        // file or rank.
        return (x + y) % 2 == 0;
    }

    public final int getPiece(int square) {
        return squares[square];
    }

    public final void setPiece(int square, int piece) {
        squares[square] = piece;
    }

    @Override
    public boolean equals(Object o) {
        // The class test means a subclass is never equal to a Position.
        if (o == null || o.getClass() != getClass())
            return false;
        Position other = (Position) o;
        return whiteMove == other.whiteMove && Arrays.equals(squares, other.squares);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(squares) * 2 + (whiteMove ? 1 : 0);
    }
}
