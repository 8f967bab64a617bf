/*
 * Builds an activity's menu: an About entry always, and a Help entry only when a help page is
 * given, each opening an activity by name through `BaseMenuHelper`.
 */
package net.cynenor.android.problem;

import android.app.Activity;

import org.melrolin.android.base.BaseMenuHelper;

public class MenuHelper extends BaseMenuHelper {
    private static final String TAG = "Notes";

    private MenuAction mHelp = null;

    public MenuHelper(Activity frontend, String helpPage, String productName, boolean androidMarket) {
        super(frontend);
        AddAction(new MenuActionIntend(R.string.menu_about, '5', 'a', "ActivityAbout", "", android.R.drawable.ic_menu_info_details));
        // the help page goes to ActivityHtml as the intent's type
        if (helpPage != null) {
            mHelp = new MenuActionIntend(R.string.menu_help, '6', 'h', "ActivityHtml", helpPage, android.R.drawable.ic_menu_help);
            AddAction(mHelp);
        }
    }

    /**
     * Requires a non-null `helpPage` at construction; otherwise `mHelp` stays null.
     */
    public void
        Help()
        {
            mHelp.Invoke(mActivity);
        }

}
