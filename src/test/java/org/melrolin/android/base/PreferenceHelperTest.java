/*
 * Checks PreferenceHelper against the app's default SharedPreferences under Robolectric. Defaults
 * registered with AddPref reach the store only through MaybeInitPrefs and never replace a value
 * already there. Unset times read as 0, resetAllPreferences brings the defaults back, and values
 * written as strings read back as ints or booleans. Each test makes its own helper on the same
 * application.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same store directly, so the asserts see what the helper actually wrote rather than
     * what it answers.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void defaultsAreStoredOnceAndNotOverStoredValues() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(app);
        // A value stored before MaybeInitPrefs must survive it; the reset test below shows the
        // default would be "INFO".
        prefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
        prefs.AddPref("Main", "Misc", "ShowHints", "true", 3);
        prefs.AddPref("Dialog", "Misc", "LastTip", "2009/01/01", 4);
        // AddPref only registers a default; nothing is written until MaybeInitPrefs.
        assertFalse(stored.contains("Main:Misc:ShowHints"));
        prefs.MaybeInitPrefs();
        assertEquals("OFF", prefs.getStringPreference("Debug:Misc:LogLevel"));
        // The default was given as the string "true" but must come back through getBoolean, so it
        // is stored as a real boolean.
        assertTrue(stored.getBoolean("Main:Misc:ShowHints", false));
        // This key was never added by the test, so the helper must register some defaults of its
        // own.
        assertEquals("market://search?q=net.cynenor", stored.getString("Debug:Misc:UrlMarket", null));
        // The expected value is that date at midnight in the JVM's default time zone, which
        // SimpleDateFormat uses.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").parse("2009/01/01").getTime(),
                prefs.getPreferenceTimeInMSecs("Dialog:Misc:LastTip"));

        prefs.setBooleanPreference("Main:Misc:ShowHints", false);
        // A second init after the user changed the value must not put the default back, so init
        // only fills absent keys.
        prefs.MaybeInitPrefs();
        assertFalse(prefs.getPreferenceBool("Main:Misc:ShowHints"));
    }

    @Test
    public void timesAreZeroUntilStored() {
        PreferenceHelper prefs = new PreferenceHelper(app);
        assertEquals(0, prefs.getPreferenceTimeInMSecs("Debug:Misc:InstallDate"));
        long before = System.currentTimeMillis();
        prefs.setPreferenceTimeNow("Debug:Misc:InstallDate");
        long time = prefs.getPreferenceTimeInMSecs("Debug:Misc:InstallDate");
        // Bracketing with the clock before and after shows setPreferenceTimeNow stores the current
        // wall-clock millis.
        assertTrue(before <= time && time <= System.currentTimeMillis());
        // Age is now minus the stored time, so it should be well under a minute here.
        assertTrue(prefs.getPreferenceAgeInMSecs("Debug:Misc:InstallDate") < 60000);
    }

    @Test
    public void resetBringsTheDefaultsBack() {
        PreferenceHelper prefs = new PreferenceHelper(app);
        // Defaults are written first, then overridden, so reset has something to restore.
        prefs.MaybeInitPrefs();
        prefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
        prefs.setBooleanPreference("Debug:Misc:Expired", true);
        prefs.setPreferenceTimeNow("Debug:Misc:LastCheck");
        prefs.resetAllPreferences();
        assertEquals("INFO", prefs.getStringPreference("Debug:Misc:LogLevel"));
        assertFalse(prefs.getPreferenceBool("Debug:Misc:Expired"));
        // A reset time key reads 0 again, as before it was ever set.
        assertEquals(0, prefs.getPreferenceTimeInMSecs("Debug:Misc:LastCheck"));
    }

    @Test
    public void numbersAndBooleansReadBackAsWritten() {
        PreferenceHelper prefs = new PreferenceHelper(app);
        assertEquals(0, prefs.getPreferenceInt("Debug:Track:Invocations"));
        prefs.setStringPreference("Debug:Track:Invocations", "41");
        // A fresh helper reads the stored string "41" and parses it, so values are not held only
        // in the writing instance.
        assertEquals(41, new PreferenceHelper(app).getPreferenceInt("Debug:Track:Invocations"));
        prefs.setBooleanPreference("Main:Misc:Sound", true);
        assertTrue(new PreferenceHelper(app).getPreferenceBool("Main:Misc:Sound"));
        // An unknown key gives the empty string, not null.
        assertEquals("", prefs.getStringPreference("Main:Misc:Unknown"));
    }
}
