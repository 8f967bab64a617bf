/*
 * Checks that Tracker passes page views and events on to GoogleAnalyticsTracker. The test catches
 * the messages that GoogleAnalyticsTracker writes to the "analytics" logger and matches them as
 * exact text.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void pagesAndEventsReachTheTracker() {
        final List<String> sent = new ArrayList<String>();
        Logger analytics = Logger.getLogger("analytics");
        // Level.ALL keeps every record, so the handler sees the info messages.
        analytics.setLevel(Level.ALL);
        analytics.addHandler(new Handler() {
            public void publish(LogRecord record) { sent.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        Application app = RuntimeEnvironment.getApplication();
        // the app's set list starts the tracker with the same prefix; only the first start counts
        Tracker.StartTracker("UA-00000000-0", "/problem", 60, new PreferenceHelper(app), app);
        // The expected page is the prefix plus the simple class name of the passed object:
        // "/problem/TrackerTest".
        Tracker.TrackPage(this);
        Tracker.TrackEvent("Click", "Url", "local://local/characters.html", 0);
        // The whole captured list is the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(sent.toString(), sent.contains("UA-00000000-0 page /problem/TrackerTest"));
        // The event fields are joined by "/", with the value 0 at the end.
        assertTrue(sent.contains("UA-00000000-0 event Click/Url/local://local/characters.html/0"));
    }
}
