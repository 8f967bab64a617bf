package net.cynenor.android.problem;

/**
 * The board's colours, one for each slot that ChessBoard.setColors reads.
 */
public class ColorTheme {

    private static ColorTheme sInstance;

    /**
     * Alpha C0 makes the move marks partly see-through over the square colour.
     */
    private final int[] mColors = {
            0xFFB58863, // 0 dark square
            0xFFF0D9B5, // 1 light square
            0xFFE02020, // 2 selected square
            0xFF2060E0, // 3 cursor square
            0xFF000000, // 4 piece glyph
            0xFFFFFFFF, // 5 piece mask
            0xFF808080, // 6 not read by the board
            0xC0208020, // 7 to 12 move marks
            0xC0C02020,
            0xC02020C0,
            0xC0C0C020,
            0xC020C0C0,
            0xC0C020C0,
            0xFF202020, // 13 square labels
    };

    /**
     * Made lazily, once; synchronized so two threads cannot make two instances.
     */
    public static synchronized ColorTheme instance() {
        if (sInstance == null)
            sInstance = new ColorTheme();
        return sInstance;
    }

    /**
     * Slots run 0 to 13; any other index throws.
     */
    public int getColor(int slot) {
        return mColors[slot];
    }
}
