/*
 * Robolectric tests of two list adapters. WordListAdapterThumb shows words in simple_list_item_1
 * rows and maps letter sections to positions both ways, with accented first letters counted under
 * their base letter. TwoLineListAdaptor fills text1 and text2 with the given size, both when it
 * creates a row and when it reuses one.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wordRowsAndLetterSections() {
        ArrayList<String> words = new ArrayList<String>(
                Arrays.asList("amazon", "\u00e9chec", "fers", "fou", "zebra"));
        WordListAdapterThumb adapter = new WordListAdapterThumb(app, android.R.layout.simple_list_item_1, words);
        assertEquals(5, adapter.getCount());
        // A null convertView makes the adapter inflate a new row; passing that row back below must
        // reuse it with new text.
        View row = adapter.getView(2, null, new FrameLayout(app));
        assertEquals("fers", ((TextView) row).getText().toString());
        assertEquals("fou", ((TextView) adapter.getView(3, row, null)).getText().toString());

        // There are 27 sections and index 5 is "e"; the letters a to z sit at indexes 1 to 26.
        assertEquals(27, adapter.getSections().length);
        assertEquals("e", adapter.getSections()[5]);
        int[] positions = new int[27];
        for (int s = 0; s < 27; s++)
            positions[s] = adapter.getPositionForSection(s);
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                2, 2, 2, 4 }, positions);
        assertEquals(1, adapter.getSectionForPosition(0));
        assertEquals(5, adapter.getSectionForPosition(1));
        assertEquals(6, adapter.getSectionForPosition(3));
        assertEquals(26, adapter.getSectionForPosition(4));
    }

    @Test
    public void twoLineRows() {
        TwoLineListAdaptor adapter = new TwoLineListAdaptor(app, 30f, Arrays.asList("Kb3", "Nc6"),
                Arrays.asList("quiet king", "knight and rook"));
        View row = adapter.getView(1, null, null);
        assertEquals("Nc6", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The size passed to the constructor, 30, is expected back from text1 within 0.01.
        assertEquals(30f, ((TextView) row.findViewById(android.R.id.text1)).getTextSize(), 0.01);
        assertEquals("knight and rook", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Reusing the row for position 0 must replace the second line's text.
        adapter.getView(0, row, null);
        assertEquals("quiet king", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
