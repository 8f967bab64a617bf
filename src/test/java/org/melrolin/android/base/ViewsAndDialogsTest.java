/*
 * Drives the library's views and dialogs inside a Robolectric activity. It covers checkable rows,
 * a list preference whose summary follows its value, the multiple-choice, tip and text-to-speech
 * dialogs, and an ad button built from preferences. Dialog buttons are pressed through click,
 * which then idles the main looper so the work posted by the click runs before the asserts.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ViewsAndDialogsTest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs can be shown on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click queued on the main thread, such as dismissal and listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkableLayoutChecksItsFirstCheckableChild() {
        CheckableLinearLayout row = new CheckableLinearLayout(activity, null);
        LinearLayout inner = new LinearLayout(activity);
        CheckBox first = new CheckBox(activity);
        inner.addView(new TextView(activity));
        // The CheckBox nested inside inner comes before the direct child added next, so it is the
        // first checkable in depth-first order.
        inner.addView(first);
        row.addView(inner);
        row.addView(new CheckBox(activity));
        // Called by hand because the row is built in code, not inflated.
        row.onFinishInflate();
        row.setChecked(true);
        assertTrue(first.isChecked());
        // The row was checked just above, so toggle must turn it off.
        row.toggle();
        assertFalse(row.isChecked());
    }

    @Test
    public void listPreferenceSummaryFollowsTheValue() {
        // Entries (shown text) come first, then values; the summary maps a value to its entry.
        ListPreferenceWithSummary pref = new ListPreferenceWithSummary(activity, "Main:Misc:Board",
                new String[] { "Wood", "Marble" }, new String[] { "wood", "marble" });
        pref.setValue("marble");
        pref.UpdateSummary();
        assertEquals("Marble", pref.getSummary());
        pref.setValue("glass");
        pref.UpdateSummary();
        // A value with no matching entry leaves no summary.
        assertNull(pref.getSummary());
    }

    @Test
    public void multipleChoiceWritesFlagsBackOnOkOnly() {
        // The dialog edits this list in place, so it is a mutable copy.
        List<Boolean> flags = new ArrayList<Boolean>(Arrays.asList(true, false));
        final boolean[] ran = { false };
        AlertDialog dialog = new MultipleChoiceDialog(activity, Arrays.asList("Fairy", "Orthodox"), flags,
                "Sets", () -> ran[0] = true, "OK", "All", "None", "Cancel").show();
        shadowOf(dialog).clickOnItem(1);
        // Cancel is the negative button; it must discard the toggled item and skip the callback.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(true, false), flags);
        assertFalse(ran[0]);

        dialog = new MultipleChoiceDialog(activity, Arrays.asList("Fairy", "Orthodox"), flags,
                "Sets", () -> ran[0] = true, "OK", "All", "None", "Cancel").show();
        shadowOf(dialog).clickOnItem(1);
        // OK writes the toggled item 1 back as true and runs the callback.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(true, true), flags);
        assertTrue(ran[0]);
    }

    @Test
    public void didYouKnowShownUntilNever() {
        PreferenceHelper prefs = new PreferenceHelper(activity);
        // A true flag means the tip is still to be shown.
        prefs.setBooleanPreference("Dialog:Misc:GeneralHelp", true);
        // The constructor shows the dialog itself, so the test fetches it as the latest alert
        // dialog.
        new DidYouKnowDialog(activity, prefs, "Dialog:Misc:GeneralHelp", false, "Tip", "Tick Solved", "OK", "Never");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tick Solved", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Pressing "Never" (the negative button) clears the flag.
        assertFalse(prefs.getPreferenceBool("Dialog:Misc:GeneralHelp"));
        new DidYouKnowDialog(activity, prefs, "Dialog:Misc:GeneralHelp", false, "Tip", "Tick Solved", "OK", "Never");
        // With the flag cleared the second construction shows nothing, so only the first dialog
        // was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ttsSpeaksAfterInitOrOffersTheInstall() {
        // Only this locale is available, so "en" succeeds below and "de" does not.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        TtsHelper english = new TtsHelper(activity, "en", "Disable", "OK", "Install", "No voice");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports SUCCESS itself; speech is expected to go through only once init is
        // done.
        english.onInit(TextToSpeech.SUCCESS);
        english.Speak("Mate in two");
        assertEquals("Mate in two", shadowOf(tts).getLastSpokenText());

        TtsHelper german = new TtsHelper(activity, "de", "Disable", "OK", "Install", "No voice");
        german.onInit(TextToSpeech.SUCCESS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No voice", shadowOf(dialog).getMessage().toString());
        // The positive button on the no-voice dialog asks to install voice data.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void adButtonFromThePreferences() {
        PreferenceHelper prefs = new PreferenceHelper(activity);
        prefs.setStringPreference("Ad:Misc:Message", "Fairy problems");
        prefs.setStringPreference("Ad:Misc:Url", "market://details?id=fairy");
        // Six hex digits with no alpha; the expected background adds full alpha, so 204060 becomes
        // 0xff204060.
        prefs.setStringPreference("Ad:Misc:Color", "204060");
        AdButton ad = new AdButton(activity, "Splash");
        ad.Update(prefs);
        Button button = ad.GetButton();
        assertEquals("Fairy problems", button.getText().toString());
        assertEquals(0xff204060, ((ColorDrawable) button.getBackground()).getColor());
        // The click opens the stored URL through an intent carrying it as data.
        button.performClick();
        assertEquals("market://details?id=fairy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
