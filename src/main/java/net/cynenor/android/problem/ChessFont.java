/*
 * Loads a chess typeface from the app assets and maps piece codes to the one-character strings
 * that draw them in that font. pieceToText gives the main glyph and pieceToTextMask a second glyph
 * drawn beneath it; ChessBoard draws the mask first, then the main glyph.
 */
package net.cynenor.android.problem;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class ChessFont {

  Typeface mTypeface;

  public ChessFont(final Context context, final String typefaceFilename) {
    AssetManager assets = context.getAssets();
    mTypeface = Typeface.createFromAsset(assets, typefaceFilename);
  }

  public Typeface getTypeface() {
    return mTypeface;
  }

  /**
   * Each known code maps to one character, and several extra letter codes in each case share one
   * glyph; any other value returns null, so the board draws nothing for it.
   */
  public String pieceToText(int piece) {
    String ret;

    switch (piece) {
      case 'B':
        ret = "K";
        break;
      case 'Q':
        ret = "I";
        break;
      case 'R':
        ret = "J";
        break;
      case 'N':
        ret = "L";
        break;
      case 'P':
        ret = "M";
        break;
      case 'K':
        ret = "H";
        break;
      case 'A':
      case 'C':
      case 'F':
      case 'G':
      case 'I':
      case 'L':
      case 'W':
      case 'Z':
        ret = "X";
        break;

      case 'k':
        ret = "N";
        break;
      case 'q':
        ret = "O";
        break;
      case 'r':
        ret = "P";
        break;
      case 'b':
        ret = "Q";
        break;
      case 'n':
        ret = "R";
        break;
      case 'p':
        ret = "S";
        break;
      case 'a':
      case 'c':
      case 'f':
      case 'g':
      case 'i':
      case 'l':
      case 'w':
      case 'z':
        ret = "x";
        break;
      default:
        ret = null;
    }

    return ret;
  }

  /**
   * Covers only the six standard letters in each case; the shared extra codes and anything else
   * return null, so drawPiece draws them without a mask.
   */
  public String pieceToTextMask(int piece) {
    String ret;

    switch (piece) {
      case 'B':
        ret = "n";
        break;
      case 'Q':
        ret = "l";
        break;
      case 'R':
        ret = "m";
        break;
      case 'N':
        ret = "o";
        break;
      case 'P':
        ret = "p";
        break;
      case 'K':
        ret = "k";
        break;
      case 'k':
        ret = "q";
        break;
      case 'q':
        ret = "r";
        break;
      case 'r':
        ret = "s";
        break;
      case 'b':
        ret = "t";
        break;
      case 'n':
        ret = "u";
        break;
      case 'p':
        ret = "v";
        break;
      default:
        ret = null;
    }

    return ret;
  }

}
