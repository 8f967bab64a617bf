/*
 * Plain JUnit tests, with no Android runtime, of ChessIO.fromFEN and of Position's square
 * arithmetic, copying and equality.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ChessIOTest {

    @Test
    public void readsPlacementAndSideToMove() throws ChessError {
        // FEN ranks run from 8 down to 1: "r7" gives a rook at (0, 7), the sixth rank string "6k1"
        // gives (6, 2), "3Z4" gives (3, 1) and "7K" gives (7, 0).
        Position pos = ChessIO.fromFEN("r7/8/8/8/8/6k1/3Z4/7K b - - 0 1");
        assertEquals(Piece.B_ROOK, pos.getPiece(Position.getSquare(0, 7)));
        assertEquals(Piece.B_KING, pos.getPiece(Position.getSquare(6, 2)));
        assertEquals(Piece.W_ZEBRA, pos.getPiece(Position.getSquare(3, 1)));
        assertEquals(Piece.W_KING, pos.getPiece(Position.getSquare(7, 0)));
        assertEquals(Piece.EMPTY, pos.getPiece(Position.getSquare(0, 0)));
        assertFalse(pos.whiteMove);
        assertTrue(ChessIO.fromFEN("8/8/8/8/8/8/8/K6k w").whiteMove);
        // With no side field, the white to move that the Position constructor sets stays in place.
        assertTrue(ChessIO.fromFEN("8/8/8/8/8/8/8/K6k").whiteMove);
    }

    @Test
    public void malformedStringsThrow() {
        // Each string trips a different check: "" splits into one rank, then seven and nine ranks,
        // "9" is not a digit from 1 to 8, a rank summing to 7, "7kK" reaches K at x 8, "x" is not
        // in PIECES, and a side that is neither w nor b.
        String[] bad = { "", "8/8/8/8/8/8/8", "8/8/8/8/8/8/8/8/8", "9/8/8/8/8/8/8/8", "7/8/8/8/8/8/8/8",
                "8/8/8/8/8/8/8/7kK", "8/8/8/8/8/8/8/7x", "8/8/8/8/8/8/8/8 x" };
        for (String fen : bad) {
            try {
                ChessIO.fromFEN(fen);
                fail(fen);
            } catch (ChessError e) {
                // expected
            }
        }
    }

    @Test
    public void squareArithmetic() {
        // The index is y * 8 + x, so a1 is 0, h8 is 63 and e4 is 3 * 8 + 4 = 28.
        assertEquals(0, Position.getSquare(0, 0));
        assertEquals(63, Position.getSquare(7, 7));
        int e4 = Position.getSquare(4, 3);
        assertEquals(4, Position.getX(e4));
        assertEquals(3, Position.getY(e4));
        // A square is dark when x + y is even, so a1 and h8 are dark and their neighbours are
        // light.
        assertTrue(Position.darkSquare(0, 0));
        assertFalse(Position.darkSquare(1, 0));
        assertFalse(Position.darkSquare(0, 1));
        assertTrue(Position.darkSquare(7, 7));
    }

    @Test
    public void copiesAreEqualUntilChanged() throws ChessError {
        Position pos = ChessIO.fromFEN("8/8/8/8/8/8/8/K6k w");
        // The copy clones the squares, and equals compares the side to move and all 64 squares.
        Position copy = new Position(pos);
        assertEquals(pos, copy);
        copy.whiteMove = false;
        assertNotEquals(pos, copy);
        // A new Position is an empty board with white to move, so it differs from pos only by the
        // two kings.
        assertNotEquals(pos, new Position());
    }
}
