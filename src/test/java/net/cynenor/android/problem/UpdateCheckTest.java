/*
 * Robolectric tests of the update check. UpdateInfoServer serves files from a temporary folder
 * over local HTTP, and the "Debug:Misc:UrlPrefix" preference points the app at it before each
 * test. One group of tests starts ActivitySplash once to fetch the info in the background, then
 * starts it again and checks the dialog that the stored values produce. The others call
 * UpdateHelper.refreshUpdateInfo directly to check which file is chosen and how its "key value"
 * lines become preferences. The server is started before each test and stopped after it.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.UpdateHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateInfoServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String PKG = "net.cynenor.android.problem";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private Application app;
    private PreferenceHelper prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress()
        // for the URL prefix.
        server = UpdateInfoServer.start(folder.getRoot(), 0);
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceHelper(app);
        prefs.setStringPreference("Debug:Misc:UrlPrefix", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Any file written here is served by the server started on the same folder.
     */
    private void serve(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("utf-8"));
    }

    /** The first start fetches the update info in the background; waits until it has arrived. */
    private void firstStart(String key) throws Exception {
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        // The first start only triggers the background fetch; the loop polls for up to 200 * 50 ms
        // = 10 s until the key is stored, and the assert fails the test if it never arrives.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        for (int i = 0; i < 200 && !stored.contains(key); i++)
            Thread.sleep(50);
        assertTrue(stored.contains(key));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogOnTheNextStart() throws Exception {
        // Each served line is a preference key, a space and a value.
        serve(PKG + ".v2.html", "Debug:Misc:LatestVersion 99\n");
        firstStart("Debug:Misc:LatestVersion");
        assertEquals("99", prefs.getStringPreference("Debug:Misc:LatestVersion"));

        // The second start sees the stored LatestVersion of 99 and is expected to offer the
        // update.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_available), shadowOf(dialog).getMessage().toString());
        // The click's handling runs through the main looper, so it must be idled before the market
        // intent and the finishing state can be seen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(splash).getNextStartedActivity();
        // The market intent opens the URL held in the "Debug:Misc:UrlMarket" preference.
        assertEquals(prefs.getStringPreference("Debug:Misc:UrlMarket"), market.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void expiredShowsTheExpiryDialogAndNoSplash() throws Exception {
        serve(PKG + ".v2.html", "Debug:Misc:Expired true\n");
        firstStart("Debug:Misc:Expired");

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(app.getString(R.string.expired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // When the app has expired, the splash tip view is never inflated, so findViewById finds
        // nothing.
        assertNull(splash.findViewById(R.id.splash_tip));
    }

    @Test
    public void mostSpecificUpdateInfoWins() throws Exception {
        // The names go from most to least specific, and each file serves its own index. After
        // every refresh the chosen file is deleted, so the next refresh must fall back one step.
        // For example, once the ".en.1" file is gone, value 1 from the ".1" file is expected.
        String[] names = { PKG + ".en.1.v2.html", PKG + ".1.v2.html", PKG + ".en.v2.html", PKG + ".v2.html" };
        for (int i = 0; i < names.length; i++)
            serve(names[i], "Debug:Misc:LatestVersion " + i + "\n");
        for (int i = 0; i < names.length; i++) {
            // The preference is read straight after this call, so the test expects the refresh to
            // have finished when the call returns.
            UpdateHelper.refreshUpdateInfo(app, prefs, true);
            assertEquals(names[i], "" + i, prefs.getStringPreference("Debug:Misc:LatestVersion"));
            new File(folder.getRoot(), names[i]).delete();
        }
    }

    @Test
    public void keyValueLinesReachThePreferences() throws Exception {
        // The preset true must be overwritten by the served "false".
        prefs.setBooleanPreference("Debug:Track:Disable", true);
        // Everything after the first space is kept verbatim, double space included, and a key with
        // no value must not create a preference.
        serve(PKG + ".v2.html", "Debug:Misc:Expired true\nDebug:Track:Disable false\n"
                + "Ad:Misc:Message Mate  in two\nDebug:Misc:NoValue\n");
        UpdateHelper.refreshUpdateInfo(app, prefs, true);
        assertTrue(prefs.getPreferenceBool("Debug:Misc:Expired"));
        assertFalse(prefs.getPreferenceBool("Debug:Track:Disable"));
        assertEquals("Mate  in two", prefs.getStringPreference("Ad:Misc:Message"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("Debug:Misc:NoValue"));
    }
}
