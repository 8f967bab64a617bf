/*
 * Shows one randomly picked ad message on a button and opens the matching URL when tapped. Update
 * draws the message, URL and background color from three "@"-separated preference lists and stores
 * the URL in the button's tag. The click listener reads that tag, so Update must run before a
 * click can open anything. Both constructors attach the same listener, which also reports the
 * click with the last chosen message and color.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import java.util.Random;

/**
 * a button showing a randomly chosen ad banner from the preferences,
 * opening the banner's url when clicked
 */
public class AdButton {

    private Button mAd = null;
    private String mAdBanner;
    private String mAdColor;
    private Random mGenerator;

    public AdButton(final Activity activity, final String eventClass) {

        mAd = new Button(activity);
        mAd.setTypeface(Typeface.DEFAULT_BOLD);
        // The text grows by 10% over the button's default pixel size, while the wrapping
        // constructor leaves an existing button's styling alone.
        mAd.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAd.getTextSize() * 1.1f);
        mGenerator = new Random();
        mAd.setOnClickListener(new Button.OnClickListener() {

            public void onClick(final View v) {
                Tracker.TrackPage("/Ad");
                Tracker.TrackEvent(eventClass, "AdBanner", mAdBanner, 0);
                Tracker.TrackEvent(eventClass, "AdColor", mAdColor, 0);
                UpdateHelper.launchUrlApp(activity, (String) v.getTag());
            }

        });
    }

    public AdButton(final Activity activity, final Button ad, final String eventClass) {

        mAd = ad;
        mGenerator = new Random();
        mAd.setOnClickListener(new Button.OnClickListener() {

            public void onClick(final View v) {
                Tracker.TrackPage("/Ad");
                Tracker.TrackEvent(eventClass, "AdBanner", mAdBanner, 0);
                Tracker.TrackEvent(eventClass, "AdColor", mAdColor, 0);
                UpdateHelper.launchUrlApp(activity, (String) v.getTag());
            }

        });
    }

    public void Update(final PreferenceHelper myPrefs) {

        String ad_msg = myPrefs.getStringPreference("Ad:Misc:Message");
        String[] ads = ad_msg.split("@");

        String ad_url = myPrefs.getStringPreference("Ad:Misc:Url");
        String[] urls = ad_url.split("@");

        String ad_col = myPrefs.getStringPreference("Ad:Misc:Color");
        String[] colors = ad_col.split("@");

        // The message index drives the choice. The URL reuses it when that list is long enough and
        // otherwise falls back to the first URL: messages "A@B@C" with URLs "u1@u2" and idx 2 give
        // text C and URL u1.
        int idx = mGenerator.nextInt(ads.length);
        mAdBanner = ads[idx];
        mAd.setText(mAdBanner);
        if (idx >= urls.length) {
            idx = 0;
        }
        mAd.setTag(urls[idx]);
        mAdColor = colors[mGenerator.nextInt(colors.length)];
        // The hex color is made opaque by adding a full alpha byte, so "ff8800" becomes
        // 0xffff8800.
        mAd.setBackgroundColor(0xff000000 + Integer.parseInt(mAdColor, 16));
    }

    public Button GetButton() {
        return mAd;
    }

}
