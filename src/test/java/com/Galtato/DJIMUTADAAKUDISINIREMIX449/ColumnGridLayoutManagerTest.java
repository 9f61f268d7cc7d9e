/*
 * Checks that ColumnGridLayoutManager takes its span count from the RecyclerView's width: a bare
 * list with a fixed width is set as an activity's content, the main looper runs the layout pass,
 * and getSpanCount is read afterward.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The grid picks its column count from the list's width once the list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    @Test
    public void aWideListGetsMoreColumnsThanANarrowOne() {
        // One column is 240 px wide (240dp at mdpi).
        assertEquals(1, columnsAt(200, 1));
        // 1000 / 240 is about 4.2, which gives 4; the 200 px case above is under one column wide
        // and still gives 1.
        assertEquals(4, columnsAt(1000, 1));
        // Attached again, the list keeps the count its width gives
        assertEquals(4, columnsAt(1000, 3));
    }

    private static int columnsAt(final int width, final int attaches) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        // Starting at one span means any other count comes from the width.
        final ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 1);
        list.setLayoutManager(layoutManager);
        for (int i = 0; i < attaches; i++) {
            // A view can have only one parent, so the list is detached before it is set as content
            // again.
            if (list.getParent() != null) ((ViewGroup) list.getParent()).removeView(list);
            activity.setContentView(list, new ViewGroup.LayoutParams(width, 100));
            // Running the main looper performs the layout that sets the span count.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return layoutManager.getSpanCount();
    }
}
