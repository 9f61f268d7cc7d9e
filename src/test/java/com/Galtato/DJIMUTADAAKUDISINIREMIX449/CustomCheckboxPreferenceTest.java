/*
 * Puts a CustomCheckboxPreference and a plain CheckBoxPreference into one preference list and
 * compares their title views: only the custom one lifts the title's one-line limit.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One test, run under Robolectric, that lays out a small preference list and reads the max line
 * count of each title.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    /**
     * A public static class keeps the default constructor a fragment needs for the fragment
     * manager to recreate it.
     */
    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            final CheckBoxPreference custom = new CustomCheckboxPreference(getContext());
            custom.setTitle("A long title that may wrap");
            // The order of adding fixes the positions: 0 is the custom preference and 1 is the
            // plain one.
            screen.addPreference(custom);
            final CheckBoxPreference plain = new CheckBoxPreference(getContext());
            plain.setTitle("A plain title");
            screen.addPreference(plain);
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void titleWrapsOnlyInTheCustomPreference() {
        final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final Screen screen = new Screen();
        // commitNow attaches the fragment at once, so its list view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        final RecyclerView list = screen.getListView();
        // Measuring and laying out by hand creates the row view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Integer.MAX_VALUE means the title has no line limit, so a long title can wrap.
        assertEquals(Integer.MAX_VALUE, title(list, 0).getMaxLines());
        // The plain preference's title keeps the one-line limit.
        assertEquals(1, title(list, 1).getMaxLines());
    }

    private static TextView title(final RecyclerView list, final int position) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.title);
    }
}
