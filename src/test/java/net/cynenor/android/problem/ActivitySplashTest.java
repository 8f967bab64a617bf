/*
 * Checks the splash screen: its tip and continue button, the files it installs in the app's
 * storage folder, the alert shown when no folder can be made, and the URLs of its link buttons.
 * clickedUrl is static and package-visible so that AboutAndHelpTest can share it. It takes each
 * started intent off the shadow's queue, so several calls can follow one another.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrolin.android.base.UpdateHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void startShowsTipAndInstallsTheSets() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        TextView tip = splash.findViewById(R.id.splash_tip);
        assertFalse(tip.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_continue).getVisibility());

        // Each set is installed as a .set file with its .sta status beside it, next to the archive
        // and a file of the archive's name ending in .ok.
        String dir = UpdateHelper.appStorageDir(splash);
        for (String name : new String[] { "anders.zip", "anders.zip.ok", "Mate_in_one.set", "Mate_in_one.sta",
                "Mate_in_two.set", "Mate_in_two.sta" })
            assertTrue(name, new File(dir, name).isFile());
    }

    @Test
    public void storageFolderThatCannotBeMadeShowsAnAlert() throws Exception {
        // a file where the storage card should be: no folder can be made in it
        File card = Environment.getExternalStorageDirectory();
        // The delete clears whatever is there, so createNewFile can succeed and assertTrue proves
        // a plain file now blocks the folder.
        card.delete();
        assertTrue(card.createNewFile());

        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Compared with the string resource rather than literal text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_sd_card),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Clicks a link button; gives the URL of the VIEW intent it fires */
    static String clickedUrl(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // If the click started nothing, intent is null and the next line fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void linkButtonsFireViewIntents() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The FAQ button opens the app_url string resource.
        assertEquals(splash.getString(R.string.app_url), clickedUrl(splash, R.id.splash_faq));
        assertEquals("market://details?id=net.cynenor.android.problem", clickedUrl(splash, R.id.splash_rate_app));
        assertEquals("market://search?q=net.cynenor", clickedUrl(splash, R.id.splash_more_apps));
        // The same URL the About screen gives, since both come from MakeEmailUrl.
        assertEquals("mailto:problems@cynenor.net?subject=Chess%20Problems%201.0.0%20(1)",
                clickedUrl(splash, R.id.splash_suggestions));
        // Uri.encode also escapes the colon, slash, question mark and equals sign of the body: ":"
        // becomes %3A, "/" %2F, "?" %3F and "=" %3D.
        assertEquals("mailto:?subject=Chess%20Problems&body=Have%20a%20look%20at%20Chess%20Problems"
                + "%3A%20market%3A%2F%2Fdetails%3Fid%3Dnet.cynenor.android.problem",
                clickedUrl(splash, R.id.splash_tell_a_friend));
    }
}
