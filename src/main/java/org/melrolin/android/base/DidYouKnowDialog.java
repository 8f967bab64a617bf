/*
 * Shows a one-off tip dialog from its constructor while a boolean preference is true. The never
 * button sets that preference to false, so later constructions with the same key show nothing. The
 * OK button only dismisses the dialog.
 */
package org.melrolin.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.webkit.WebView;

import java.util.logging.Logger;

public class DidYouKnowDialog {

    private static Logger logger = Logger.getLogger("base");

    public DidYouKnowDialog(final Context context, final PreferenceHelper prefs, final String pref, final boolean isHTML,
        final String title, final String message, final String okbtn, final String neverbtn) {

        if (prefs.getPreferenceBool(pref)) {
            AlertDialog.Builder a = new AlertDialog.Builder(context);
            a.setNegativeButton(neverbtn, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Save the never show again preference.
                    logger.info("@@ did you know dialog - never show again pressed");
                    // Stores false under the same key checked above, which suppresses later
                    // showings.
                    prefs.setBooleanPreference(pref, false);
                }
            });
            a.setPositiveButton(okbtn, null);
            if (title != null) {
                a.setTitle(title);
            }
            if (message != null) {
                // HTML messages go into a transparent WebView with a white-text body prefix, and
                // plain text uses the dialog's own message area.
                if (isHTML) {
                    WebView v = new WebView(context);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    String html = "<body text=white>" + message;
                    v.loadDataWithBaseURL("local://local/", html, "text/html", "utf-8", null);
                    a.setView(v);
                }
                else {
                    a.setMessage(message);
                }
            }
            a.show();
        }
    }
}
