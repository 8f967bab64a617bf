/*
 * Registers three BaseMenuHelper actions on a RoboMenu and selects each item: a browser action, an
 * activity intent, and a dialog. The test expects a view intent for the URL, an intent naming a
 * class in the app's package with the given type, and a dialog whose positive button finishes the
 * activity because setFinish(true) was called.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseMenuHelperTest {

    @Test
    public void itemIdChoosesTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseMenuHelper helper = new BaseMenuHelper(activity);
        // "ActivityAbout" is a class name relative to the app package, and "page" becomes the
        // intent's MIME type.
        helper.AddAction(new BaseMenuHelper.MenuActionIntend(android.R.string.ok, 'a', 'a', "ActivityAbout", "page", 0));
        helper.AddAction(new BaseMenuHelper.MenuActionBrowser(android.R.string.cancel, 'b', 'b', "http://www.example.org/", 0));
        BaseMenuHelper.MenuActionDialog dialog =
                new BaseMenuHelper.MenuActionDialog(android.R.string.yes, 'c', 'c', "Tips", "OK", "Look twice", false, 0);
        dialog.setFinish(true);
        helper.AddAction(dialog);
        RoboMenu menu = new RoboMenu(activity);
        helper.Register(menu);
        // Items are added in AddAction order, which is why item 1 is the browser action and item 2
        // the dialog.
        assertEquals(3, menu.size());

        helper.HandleSelection(menu.getItem(1));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/", browser.getDataString());

        helper.HandleSelection(menu.getItem(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".ActivityAbout", intent.getComponent().getClassName());
        assertEquals("page", intent.getType());
        // Starting the named activity alone must not finish the current one.
        assertFalse(activity.isFinishing());

        helper.HandleSelection(menu.getItem(2));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Look twice", shadowOf(shown).getMessage().toString());
        assertEquals("Tips", shadowOf(shown).getTitle().toString());
        // The button's handling is posted to the main looper, and finishing only shows once the
        // looper has been idled.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
