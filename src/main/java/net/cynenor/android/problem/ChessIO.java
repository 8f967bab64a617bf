package net.cynenor.android.problem;

/**
 * Reads positions from text.
 */
public class ChessIO {

    /** Piece letters that a FEN may hold, the fairy pieces of Piece included */
    private static final String PIECES = "PNBRQKCLAIGZFWpnbrqkclaigzfw";

    /**
     * Reads the piece placement and the side to move of a FEN string. The other fields are not
     * used here.
     */
    public static Position fromFEN(String fen) throws ChessError {
        String[] fields = fen.trim().split("\\s+");
        // The -1 limit keeps trailing empty ranks, so a FEN ending in "/" counts nine ranks and is
        // rejected.
        String[] ranks = fields[0].split("/", -1);
        if (ranks.length != 8)
            throw new ChessError("FEN needs 8 ranks: " + fen);

        Position pos = new Position();
        for (int r = 0; r < 8; r++) {
            // FEN lists rank 8 first, so r = 0 is y = 7.
            int y = 7 - r;
            int x = 0;
            for (char c : ranks[r].toCharArray()) {
                if ('1' <= c && c <= '8') {
                    x += c - '0';
                } else if (PIECES.indexOf(c) >= 0 && x < 8) {
                    pos.setPiece(Position.getSquare(x, y), c);
                    x++;
                } else {
                    throw new ChessError("bad FEN rank " + ranks[r], pos);
                }
            }
            // Rejects short ranks and digit sums past 8, such as "71".
            if (x != 8)
                throw new ChessError("FEN rank is not 8 squares long: " + ranks[r], pos);
        }

        // With no side field white moves, the constructor's default.
        if (fields.length > 1) {
            if (fields[1].equals("w"))
                pos.whiteMove = true;
            else if (fields[1].equals("b"))
                pos.whiteMove = false;
            else
                throw new ChessError("bad side to move " + fields[1], pos);
        }
        return pos;
    }
}
