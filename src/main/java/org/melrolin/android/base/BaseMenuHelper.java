/*
 * Builds an options menu from a list of actions and dispatches selections back to them. Actions
 * are appended with AddAction. Register then adds one menu item per action, using its list index
 * as the item id, and HandleSelection uses that id to look the action up again and call Invoke on
 * the owning activity. The nested action types start an activity in the app's own package, open a
 * URL in a viewer, or show a dialog with plain or HTML text. Each type can finish the activity
 * afterwards when its finish flag is set.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Vector;
import java.util.logging.Logger;

public class BaseMenuHelper {

    private static Logger logger = Logger.getLogger("base");

    /**
     * Builds an explicit intent for the package name plus "." plus className, so package "a.b" and
     * class "Main" target "a.b.Main". A failed start is only logged.
     */
    public static void InvokeWithinSamePackage(final Activity a, final String className, final String type) {

        String p = a.getPackageName();
        Intent myIntent = new Intent().setType(type).setClassName(p, p + "." + className);
        try {
            a.startActivity(myIntent);
        }
        catch (Exception e) {
            logger.severe("error starting intend: " + e.toString());
        }
    }

    protected Activity mActivity;
    private Vector<MenuAction> mActions;

    public BaseMenuHelper(final Activity activity) {

        mActions = new Vector<MenuAction>();
        mActivity = activity;
    }

    /**
     * Only actions added before this call appear, and item ids are their positions 0, 1, 2… in the
     * action list.
     */
    public void Register(final Menu menu) {
        for (int i = 0; i < mActions.size(); i++) {
            MenuAction a = mActions.elementAt(i);
            MenuItem mi = menu.add(Menu.NONE, i, Menu.NONE, a.mTitle);
            // Android takes the numeric shortcut first and the alphabetic one second.
            mi.setShortcut(a.mShortcut, a.mShortcut2);
            // An icon id of 0 means the item gets no icon.
            if (a.mIcon != 0) {
                mi.setIcon(a.mIcon);
            }
        }
    }

    public void HandleSelection(final MenuItem item) {

        // The item id must be an index assigned by Register, since it is used directly as the
        // position in the action list.
        MenuAction a = mActions.elementAt(item.getItemId());
        a.Invoke(mActivity);
    }

    public void AddAction(final MenuAction a) {
        mActions.addElement(a);
    }

    public static class MenuAction {

        public int mTitle;
        public char mShortcut;
        public char mShortcut2;
        public boolean mFinish;
        public int mIcon;

        public MenuAction(final int title, final char shortcut, final char shortcut2, final int icon, final boolean finish) {
            mShortcut = shortcut;
            mShortcut2 = shortcut2;
            mTitle = title;
            mIcon = icon;
            mFinish = finish;
        }

        /**
         * The base action does nothing, and subclasses override this to act.
         */
        public void Invoke(final Activity current) {
        }

        public void setFinish(final boolean finish) {
            this.mFinish = finish;
        }

        public void setIcon(final int icon) {
            this.mIcon = icon;
        }

    }

    public static class MenuActionIntend extends MenuAction {

        private String mClass;
        private String mType;

        public MenuActionIntend(final int title, final char shortcut, final char shortcut2, final String className, final String type, final int icon) {
            // Every subclass starts with finish off, and setFinish turns it on.
            super(title, shortcut, shortcut2, icon, false);
            mClass = className;
            mType = type;
        }

        @Override
        public void Invoke(final Activity current) {
            logger.warning("menu intend " + mClass);
            InvokeWithinSamePackage(current, mClass, mType);
            if (mFinish) {
                current.finish();
            }
        }
    }

    public static class MenuActionBrowser extends MenuAction {

        private String mUrl;

        public MenuActionBrowser(final int title, final char shortcut, final char shortcut2, final String url, final int icon) {
            super(title, shortcut, shortcut2, icon, false);
            mUrl = url;
        }

        @Override
        public void Invoke(final Activity current) {
            logger.warning("menu browser " + mUrl);
            try {
                Uri uriUrl = Uri.parse(mUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uriUrl);
                current.startActivity(i);
            }
            catch (Exception e) {
                logger.severe("error starting intend: " + e.toString());
            }
            // The activity finishes even when the viewer could not be started.
            if (mFinish) {
                current.finish();
            }
        }
    }

    public static class MenuActionDialog extends MenuAction {

        private String mContent;
        private boolean mHtml;
        private String mButton;
        private String mDialogTitle;

        public MenuActionDialog(final int title, final char shortcut, final char shortcut2, final String dialogTitle,
            final String button, final String content, final boolean html, final int icon) {
            super(title, shortcut, shortcut2, icon, false);
            mButton = button;
            mContent = content;
            mHtml = html;
            mDialogTitle = dialogTitle;
        }

        public String GetContents() {
            return mContent;
        }

        public String GetTitle() {
            return mDialogTitle;
        }

        @Override
        public void Invoke(final Activity current) {
            logger.warning("menu dialog ");
            AlertDialog.Builder a = new AlertDialog.Builder(current);

            String title = GetTitle();
            if (title != null) {
                a.setTitle(title);
            }

            if (mHtml) {
                WebView v = new WebView(current);
                logger.warning("menu dialog " + Integer.toHexString(android.R.color.transparent));
                v.setBackgroundColor(Color.TRANSPARENT);

                // HTML content gets a white-text body prefix over the transparent view background,
                // and relative references resolve against the fixed base URL.
                v.loadDataWithBaseURL("local://local/", "<body text=white>" + GetContents(), "text/html", "utf-8", null);
                a.setView(v);
            }
            else {
                a.setMessage(GetContents());
            }

            // Only the positive button can finish the activity, so dismissing the cancelable
            // dialog any other way leaves the activity open.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (mFinish) {
                        current.finish();
                    }
                }
            };
            a.setCancelable(true);
            a.setPositiveButton(mButton, dialogClickListener);
            a.show();
        }

    }
}
