package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void startShowsTipAndContinue() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        TextView tip = splash.findViewById(R.id.splash_tip);
        assertFalse(tip.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_continue).getVisibility());
    }
}
