/*
 * Runs the About screen and the HTML help screen under Robolectric and checks what they show and
 * which intents they fire. The About test clicks each link button through clickedUrl from
 * ActivitySplashTest and compares the results with the strings BaseActivityAbout builds. The help
 * tests read the page last handed to the WebView through its shadow. They then drive the WebView's
 * client by hand to follow a local link and an outside link, and pause and resume the activity to
 * see that the outside link is not opened a second time.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.cynenor.android.problem.ActivitySplashTest.clickedUrl;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrolin.android.base.UpdateHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpTest {

    @Test
    public void aboutButtonsAndInfo() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("market://details?id=net.cynenor.android.problem", clickedUrl(about, R.id.about_rate_app));
        // The recipient is the AuthorEmail preference default, since a fresh test stores nothing
        // else; the subject is the app name and versionString run through Uri.encode, so each
        // space becomes %20.
        assertEquals("mailto:problems@cynenor.net?subject=Chess%20Problems%201.0.0%20(1)",
                clickedUrl(about, R.id.about_email_author));
        assertEquals("market://search?q=net.cynenor", clickedUrl(about, R.id.about_more_apps));
        assertTrue(clickedUrl(about, R.id.about_tell_a_fried).startsWith("mailto:?subject=Chess%20Problems&body="));
        // The four lines of GetStandardInfo; the test environment's locale yields en and us.
        assertEquals("Version: 1.0.0 (1)\nPackage: net.cynenor.android.problem\nLanguage: en\nCountry: us",
                ((TextView) about.findViewById(R.id.about_info)).getText().toString());
        // The extra line shows the storage folder that UpdateHelper reports for this activity.
        assertEquals("Storage: " + UpdateHelper.appStorageDir(about),
                ((TextView) about.findViewById(R.id.about_extra)).getText().toString());
    }

    private static WebView webView(ActivityHtml html) {
        // Relies on ActivityHtml putting its WebView as the first child of the content view.
        return (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String shownPage(ActivityHtml html) {
        // Sees only pages given by loadDataWithBaseURL; a page loaded any other way would not show
        // up here.
        return shadowOf(webView(html)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpPageFromTheIntent() {
        // The page to show travels in the intent type, not in its data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHtml.class)
                .setType("local://local/help_browser.html");
        ActivityHtml html = Robolectric.buildActivity(ActivityHtml.class, intent).setup().get();
        assertTrue(shownPage(html).contains("<h3>The puzzle screen</h3>"));
    }

    @Test
    public void defaultPageAndLinks() {
        // With no page in the intent, the activity falls back to a default page that holds a
        // table.
        ActivityController<ActivityHtml> controller = Robolectric.buildActivity(ActivityHtml.class).setup();
        ActivityHtml html = controller.get();
        assertTrue(shownPage(html).contains("<td>Amazon</td>"));
        RoboMenu menu = new RoboMenu(html);
        html.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());

        WebView view = webView(html);
        // A local link stays in the WebView: the client loads that page itself and starts no
        // activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "local://local/help_browser.html");
        assertTrue(shownPage(html).contains("<h3>The set list</h3>"));

        // An outside link leaves the app as a VIEW intent carrying the URL as its data.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.org/mates");
        Intent intent = shadowOf(html).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.org/mates", intent.getDataString());
        // back from the browser: the help page again, the link is not opened once more
        controller.pause().resume();
        // getNextStartedActivity takes the intent off the queue, so null here proves resume
        // started nothing new.
        assertNull(shadowOf(html).getNextStartedActivity());
        assertTrue(shownPage(html).contains("<h3>The set list</h3>"));
    }
}
