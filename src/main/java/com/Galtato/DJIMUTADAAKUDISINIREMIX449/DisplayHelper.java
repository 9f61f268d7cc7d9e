/*
 * Reads two resource values that set how the track grids lay out columns: whether the column count
 * adapts, and the reference column width in pixels.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;

/**
 * Reads the column settings of the track grids from the resources.
 */
final class DisplayHelper {

    private DisplayHelper() {}

    static boolean useDynamicColumns(final Context context) {
        return context.getResources().getBoolean(R.bool.use_dynamic_columns);
    }

    /**
     * @return the width in pixels that one column of the starting column count should have
     */
    static int getReferenceWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.reference_width);
    }
}
