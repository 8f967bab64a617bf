/*
 * Custom view that draws an 8x8 chess board from a Position, with pieces rendered as glyphs of a
 * chess font, optional file and rank labels, a highlighted selected square and a cursor square.
 * onMeasure picks a size bounded by the board size and a share of the screen. onDraw derives the
 * square size and a centering origin from the actual width and height, and the coordinate helpers
 * map between board columns/rows and pixels, following the flipped flag. Setters change state only
 * when the value differs, then call invalidate so a redraw follows. Cached glyph offsets and label
 * bounds are cleared on each measure and rebuilt lazily while drawing.
 */
package net.cynenor.android.problem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ChessBoard extends View {
    private static Logger logger = Logger.getLogger("chess");

    public Position pos;

    /**
     * Square index of the highlighted square, or -1 for none.
     */
    public int selectedSquare;

    /**
     * Cursor position in board column/row units; onDraw rounds each one to the nearest whole
     * square.
     */
    public float cursorY;
    public float cursorX;

    public boolean cursorVisible;

    public boolean flipped;

    public boolean drawSquareLabels;

    boolean oneTouchMoves;

    protected Paint darkPaint;

    protected Paint brightPaint;

    private Paint selectedSquarePaint;

    private Paint cursorSquarePaint;

    private Paint whitePiecePaint;

    private Paint blackPiecePaint;

    private Paint labelPaint;

    private ArrayList<Paint> moveMarkPaint;

    /**
     * Square edge in pixels and the pixel origin of the board; recomputed on every onDraw and used
     * by the coordinate helpers and eventToSquare.
     */
    protected int sqSize;
    protected int y0;
    protected int x0;

    /**
     * Bounds of the label font's "Q", cached by drawLabel and cleared in onMeasure.
     */
    private Rect labelBounds = null;

    List<Move> moveHints;

    private ChessFont mChessFont;

    /**
     * Offsets that center a piece glyph in its square; -1 means not yet computed.
     */
    int pieceYDelta = -1;
    int pieceXDelta = -1;

    public ChessBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        pos = new Position();
        selectedSquare = -1;

        cursorX = cursorY = 0;
        cursorVisible = false;

        sqSize = x0 = y0 = 0;
        pieceXDelta = pieceYDelta = -1;
        flipped = false;
        drawSquareLabels = false;

        oneTouchMoves = false;

        darkPaint = new Paint();
        brightPaint = new Paint();

        selectedSquarePaint = new Paint();
        selectedSquarePaint.setStyle(Paint.Style.STROKE);
        selectedSquarePaint.setAntiAlias(true);

        cursorSquarePaint = new Paint();
        cursorSquarePaint.setStyle(Paint.Style.STROKE);
        cursorSquarePaint.setAntiAlias(true);

        whitePiecePaint = new Paint();
        whitePiecePaint.setAntiAlias(true);
        blackPiecePaint = new Paint();
        blackPiecePaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);

        // Six paints, filled with theme colors 7 through 12 by setColors.
        moveMarkPaint = new ArrayList<Paint>();
        for (int i = 0; i < 6; ++i) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            moveMarkPaint.add(p);
        }

        // Both piece paints use the same typeface; only their colors differ.
        mChessFont = new ChessFont(getContext(), "ChessCases.ttf");
        whitePiecePaint.setTypeface(mChessFont.getTypeface());
        blackPiecePaint.setTypeface(mChessFont.getTypeface());

        setColors();
    }

    /**
     * Reads every paint color from the shared ColorTheme by fixed index and requests a redraw, so
     * calling it again after a theme change recolors the board.
     */
    final void setColors() {
        logger.info("set colors");

        ColorTheme c = ColorTheme.instance();
        darkPaint.setColor(c.getColor(0));
        brightPaint.setColor(c.getColor(1));
        selectedSquarePaint.setColor(c.getColor(2));
        cursorSquarePaint.setColor(c.getColor(3));
        whitePiecePaint.setColor(c.getColor(5));
        blackPiecePaint.setColor(c.getColor(4));
        labelPaint.setColor(c.getColor(13));

        for (int i = 0; i < 6; ++i)
            moveMarkPaint.get(i).setColor(c.getColor(i + 7));

        invalidate();
    }

    /**
     * Skips the redraw when the new position equals the current one; otherwise it stores a new
     * Position built from p.
     */
    public final void setPosition(Position p) {
        logger.info("set pos");
        if (!pos.equals(p)) {
            pos = new Position(p);
            invalidate();
        }
    }

    public final void setFlipped(boolean f) {
        if (flipped != f) {
            flipped = f;
            invalidate();
        }
    }

    public final void setDrawSquareLabels(boolean f) {
        if (drawSquareLabels != f) {
            drawSquareLabels = f;
            invalidate();
        }
    }

    public final void setSelection(int sq) {
        if (sq != selectedSquare) {
            selectedSquare = sq;

            invalidate();
        }
    }

    /**
     * The board size adds 4 pixels to eight squares, and getSqSize undoes it with integer
     * division: 480 pixels gives (480-4)/8 = 59, and 59 gives back 476.
     */
    protected int getBoardSize(int sqSize) {
        return sqSize * 8 + 4;
    }

    protected int getSqSize(int boardSize) {
        return (boardSize - 4) / 8;
    }

    protected int getMaxHeightPercentage() {
        return 75;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        logger.info(MeasureSpec.toString(widthMeasureSpec)
                + " " + MeasureSpec.toString(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int ww = getMeasuredWidth();
        int hh = getMeasuredHeight();

        logger.info("measured: " + ww + " " + hh);

        // Rounds the smaller side down to a whole number of squares, e.g. 480 becomes 476.
        int boardSize = getBoardSize(getSqSize(Math.min(ww, hh)));

        // The cached glyph offsets and label bounds depend on the square size, so they are dropped
        // here and rebuilt on the next draw.
        pieceXDelta = pieceYDelta = -1;
        labelBounds = null;

        int bw = ww, bh = hh;
        // In portrait the height is cut to the smaller of boardSize and getMaxHeightPercentage()
        // of the height, and the width stays full; for 480x560 that is min(476, 420) = 420. In
        // landscape the width is capped at the smaller of boardSize and 65% of the width. For
        // 800x480 that is min(476, 520) = 476.
        if (hh > ww) {
            bh = Math.min(boardSize, hh * getMaxHeightPercentage() / 100);
        } else {
            bw = Math.min(boardSize, ww * 65 / 100);
        }

        logger.info("fin: " + bw + " " + bh);
        setMeasuredDimension(bw, bh);
    }


    /**
     * Centers the eight squares in the view: with w = 480 and sqSize = 59 the board spans 472
     * pixels and x0 = 4.
     */
    protected void computeOrigin(int w, int h) {
        x0 = (w - sqSize * 8) / 2;
        y0 = (h - sqSize * 8) / 2;
    }

    protected int getXFromSq(int s) {
        return Position.getX(s);
    }

    protected int getYFromSq(int s) {
        return Position.getY(s);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        logger.info("on draw");
        int w = getWidth();
        int h = getHeight();

        // The square size comes from the current view size, not from onMeasure, and the font sizes
        // follow it: pieces at one square, labels at a quarter.
        sqSize = Math.min(
                getSqSize(w),
                getSqSize(h));

        blackPiecePaint.setTextSize(sqSize);
        whitePiecePaint.setTextSize(sqSize);
        labelPaint.setTextSize(sqSize / (float) 4);

        computeOrigin(w, h);

        // x and y are board column and row; getXCrd and getYCrd turn them into the pixel corner,
        // so flipping only changes where each square is drawn.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                int xc = getXCrd(x);
                int yc = getYCrd(y);
                Paint p = Position.darkSquare(x, y) ? darkPaint : brightPaint;
                canvas.drawRect(xc, yc, xc
                        + sqSize, yc
                        + sqSize, p);
                int sq = Position.getSquare(x, y);
                drawPiece(canvas, xc, yc, pos.getPiece(sq));

                // Rank digits go in the top-left of the column drawn leftmost (x = 0, or 7 when
                // flipped), and file letters in the bottom-right of the row drawn lowest (y = 0,
                // or 7 when flipped).
                if (drawSquareLabels) {
                    if (x == ((flipped) ? 7 : 0))
                        drawLabel(canvas, xc, yc, false, false,
                                "12345678".charAt(y));
                    if (y == ((flipped) ? 7 : 0))
                        drawLabel(canvas, xc, yc, true, true,
                                "abcdefgh".charAt(x));
                }
            }
        }

        // Hook for subclasses, called after squares and pieces but before the selection and cursor
        // outlines, so those stay on top.
        drawExtraSquares(canvas);

        if (selectedSquare != -1) {
            int xc = getXFromSq(selectedSquare);
            int yc = getYFromSq(selectedSquare);
            // The outline width is one sixteenth of a square.
            selectedSquarePaint.setStrokeWidth(sqSize / (float) 16);
            xc = getXCrd(xc);
            yc = getYCrd(yc);
            canvas.drawRect(xc, yc, xc + sqSize, yc + sqSize, selectedSquarePaint);
        }

        if (cursorVisible) {
            int sqx = Math.round(cursorX);
            int sqy = Math.round(cursorY);


            int xc = getXCrd(sqx);
            int yc = getYCrd(sqy);

            cursorSquarePaint.setStrokeWidth(sqSize / (float) 16);
            canvas.drawRect(xc, yc, xc + sqSize, yc + sqSize, cursorSquarePaint);
        }
    }

    protected void drawExtraSquares(Canvas g) {
    }

    /**
     * Codes that pieceToText maps to null draw nothing.
     */
    protected final void drawPiece(Canvas g, int x, int y, int p) {
        String img_fore = mChessFont.pieceToText(p);
        String img_back = mChessFont.pieceToTextMask(p);

        if (img_fore != null) {
            // The offsets are measured once from the glyph for 'K' and reused for all pieces,
            // centering its bounding box: with sqSize 59 and bounds left 2, right 55, the x offset
            // is (59 - 57) / 2 = 1.
            if (pieceXDelta < 0) {
                Rect bounds = new Rect();
                blackPiecePaint.getTextBounds(mChessFont.pieceToText('K'), 0, 1, bounds);
                pieceXDelta = (sqSize - (bounds.left + bounds.right)) / 2;
                pieceYDelta = (sqSize - (bounds.top + bounds.bottom)) / 2;
            }

            x += pieceXDelta;
            y += pieceYDelta;

            // some pieces have no mask glyph
            if (img_back != null)
                g.drawText(img_back, x, y, whitePiecePaint);
            // The foreground glyph is drawn last, in the black piece paint, so it sits over the
            // mask drawn just before it in the white piece paint.
            g.drawText(img_fore, x, y, blackPiecePaint);
        }
    }

    /**
     * right and bottom choose the corner: the text is aligned to that edge of the square, or else
     * to the opposite edge, with a margin of sqSize/16, using the cached "Q" bounds so every label
     * gets the same offset.
     */
    private void drawLabel(Canvas g, int x, int y,
                           boolean right, boolean bottom,
                           char character) {

        String text = "" + character;

        if (labelBounds == null) {
            labelBounds = new Rect();
            labelPaint.getTextBounds("Q", 0, 1, labelBounds);
        }

        int margin = sqSize / 16;

        // For example, with sqSize 64, margin 4 and labelBounds.right 12, a right-aligned label
        // starts at x + 64 - 12 - 4 = x + 48.
        int sx = right ?
                sqSize - labelBounds.right - margin + x :
                -labelBounds.left + margin + x;
        int sy = bottom ?
                sqSize - labelBounds.bottom - margin + y :
                -labelBounds.top + margin + y;


        g.drawText(text, sx, sy, labelPaint);
    }

    /**
     * Maps a column to pixels: unflipped, column 0 is leftmost; flipped, it is rightmost. With x0
     * = 4 and sqSize = 59, column 2 starts at 122.
     */
    protected int getXCrd(int sqx) {
        return x0 + sqSize * (flipped ? 7 - sqx : sqx);
    }

    /**
     * Row 0 is drawn at the bottom unless flipped, when it is at the top: unflipped, row 0 starts
     * at y0 + 7 * sqSize.
     */
    protected int getYCrd(int sqy) {
        return y0 + sqSize * (flipped ? sqy : 7 - sqy);
    }

    /**
     * Inverse of getXCrd by integer division: x = 130 with x0 = 4 and sqSize = 59 gives column 2.
     */
    protected int getXSq(int x) {
        int sqx = (x - x0) / sqSize;

        return flipped ? 7 - sqx : sqx;
    }

    protected int getYSq(int y) {
        int sqy = (y - y0) / sqSize;

        return flipped ? sqy : 7 - sqy;
    }



    /**
     * Returns the square index under a touch, or -1 when no draw has set sqSize yet (which avoids
     * dividing by zero) or when the point falls outside columns and rows 0..7.
     */
    public int eventToSquare(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        int sq = -1;
        if (sqSize > 0) {
            int sx = getXSq(x);
            int sy = getYSq(y);

            if (sx >= 0 && sx < 8 && sy >= 0 && sy < 8)
                sq = Position.getSquare(sx, sy);
        }

        return sq;
    }

    /**
     * True for a piece belonging to the side to move.
     */
    private boolean myColor(int piece) {
        return (piece != Piece.EMPTY && Piece.isWhite(piece) ==
                pos.whiteMove);
    }

}
