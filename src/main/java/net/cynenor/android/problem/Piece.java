package net.cynenor.android.problem;

/** Constants for the pieces supported. Lower case is used for black
    and upper case is used for white pieces. */
public class Piece {
    
    /** Pieces. */
    
    public static final int EMPTY = 0;  // _
    
    /**
     * Each value is the ASCII code of the letter in its comment, so upper case codes are white
     * pieces and lower case codes are black ones.
     */
    public static final int W_PAWN = 0x50; // P
    public static final int W_KNIGHT = 0x4e; // N
    public static final int W_BISHOP = 0x42; // B
    public static final int W_ROOK = 0x52; // R
    public static final int W_QUEEN = 0x51; // Q
    public static final int W_KING = 0x4b; // K
    public static final int W_CHANCELLOR = 0x43; // C
    public static final int W_CAMEL = 0x4c; // L
    public static final int W_AMAZON = 0x41; // A
    public static final int W_KNIGHTRIDER = 0x49; // I
    public static final int W_PEGASUS = 0x47; // G
    public static final int W_ZEBRA = 0x5a; // Z
    public static final int W_FERZ = 0x46; // F
    public static final int W_WAZIR = 0x57; // W
    
    public static final int B_PAWN = 0x70; // p
    public static final int B_KNIGHT = 0x6e; // n
    public static final int B_BISHOP = 0x62; // b
    public static final int B_ROOK = 0x72; // r
    public static final int B_QUEEN = 0x71; // q
    public static final int B_KING = 0x6b; // k
    public static final int B_CHANCELLOR = 0x63; // c
    public static final int B_CAMEL = 0x6c; // l
    public static final int B_AMAZON = 0x61; // a
    public static final int B_KNIGHTRIDER = 0x69; // i
    public static final int B_PEGASUS = 0x67; // g
    public static final int B_ZEBRA = 0x7a; // z
    public static final int B_FERZ = 0x66; // f
    public static final int B_WAZIR = 0x77; // w
    
    /**
     * All piece codes, EMPTY included, are below this, so an array of this size can be indexed by
     * any piece.
     */
    public static final int PIECE_MAX = 128;
    
    /**
     * True exactly for upper case codes; EMPTY and all black pieces fall outside the range.
     */
    public static boolean isWhite(int piece) { return W_AMAZON <= piece && piece <= W_ZEBRA; }
}
