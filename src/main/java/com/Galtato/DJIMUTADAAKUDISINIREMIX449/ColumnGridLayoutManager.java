/*
 * A grid layout manager that, when DisplayHelper.useDynamicColumns allows it, picks a span count
 * so that each column's width comes close to the reference width divided by a base count. The base
 * count is the value last given to setSpanCount. computeSpanCount derives the actual count from it
 * each time the manager is attached to a RecyclerView, and again after layout if the view had no
 * width yet. The RecyclerView is held only weakly and is cleared on detach.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
    protected int columnCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(final Context context, final int columnCount) {
        super(context, columnCount);
    }

    /**
     * Recomputes the span count once the RecyclerView has been laid out.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private RecyclerView recyclerView;

        public SpanCountUpdater(final RecyclerView rv) {
            this.recyclerView = rv;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
            // deprecated name. The listener removes itself first, so each updater recomputes only
            // once; if the width is still 0, computeSpanCount registers a fresh one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Goes to super, so columnCount stays at the base count and every recomputation starts
            // from the same value.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(columnCount));
        }
    }

    /**
     * Picks the column count (from numColumns up to numColumns + 8) whose column width
     * comes closest to the reference column width.
     */
    protected final int computeSpanCount(final int numColumns)
    {
        int updatedNumColumns = numColumns;
        // Only the count passed in and higher counts are tried, so the result never drops below it.
        final RecyclerView containerView = recyclerViewRef.get();

        if (containerView == null) {
            return updatedNumColumns;
        } else if (containerView.getWidth() == 0) {
            // Re-compute the columns when the RecyclerView gets laid out.
            containerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(containerView));

            return updatedNumColumns;
        }

        final Context context = containerView.getContext();

        if (DisplayHelper.useDynamicColumns(context)) {
            final int containerWidth = containerView.getWidth();
            final int referenceWidth = DisplayHelper.getReferenceWidth(context);
            // Example: a base of 2 columns and a reference width of 1000 give a target of 500. In
            // a container 1500 wide, 2 columns are 750 wide (off by 250), 3 are 500 (off by 0) and
            // 4 are 375 (off by 125), which is worse than the count before, so the loop stops and
            // 3 is returned.
            final int targetColumnWidth = referenceWidth / numColumns;
            int bestDeviation = Integer.MAX_VALUE;
            int prevDeviation = bestDeviation;

            for (int i = 0; i < 9; ++i) {
                final int candidateNumColumns = numColumns + i;
                final int columnWidth = containerWidth / candidateNumColumns;
                final int deviation = Math.abs(columnWidth - targetColumnWidth);

                if (deviation < bestDeviation) {
                    bestDeviation = deviation;
                    updatedNumColumns = candidateNumColumns;
                } else if (deviation > prevDeviation) {
                    break;
                }

                prevDeviation = deviation;
            }
        }

        return updatedNumColumns;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        // The reference is set before computing; otherwise computeSpanCount would find no view and
        // keep the base count.
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Once cleared, any computation made while detached returns the base count unchanged.
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Sets the count that each computation starts from; a computed count leaves it as it is.
     */
    @Override
    public void setSpanCount(final int count) {
        super.setSpanCount(count);
        columnCount = count;
    }
}
