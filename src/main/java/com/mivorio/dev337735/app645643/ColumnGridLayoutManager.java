/*
 * Grid layout manager that, once attached, raises its span count so each column on the
 * RecyclerView stays close to the screen width divided by the current count. If the view has no
 * width yet, a one-shot global layout listener reruns the computation after layout. setSpanCount
 * is overridden to store the count, so each recomputation starts from the value chosen last.
 */
package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Picks the span count from the RecyclerView's width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int columnCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    /**
     * Tries counts from columnCount up to columnCount+8 and stops as soon as the gap to the
     * desired width starts to grow. Example: a 1080 screen with count 2 gives a desired width of
     * 540; on a 2160 px view, counts 2, 3, 4 and 5 give gaps of 540, 180, 0 and 108, so 4 is
     * returned.
     */
    protected final int computeSpanCount(int columnCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        // With no attached view, or with adaptive columns off, the count is returned unchanged.
        if(recyclerView == null)
            return columnCount;

        // If the recycler view hasn't been laid out yet, wait for its layout to update, then
        // update our span count.
        if(recyclerView.getWidth() == 0) {
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new LayoutListener(recyclerView));
            return columnCount;
        }

        Context context = recyclerView.getContext();
        if(ScreenUtils.useAdaptiveColumns(context)) {
            int viewWidth = recyclerView.getWidth();
            int desiredColumnWidth = ScreenUtils.getScreenWidth(context) / columnCount;

            int bestSpanCount = columnCount;
            int bestDifference = Integer.MAX_VALUE;

            int lastDifference = Integer.MAX_VALUE;

            for(int i = 0; i < 9; ++i) {
                int spanCount = columnCount + i;
                int difference = Math.abs((viewWidth / spanCount) - desiredColumnWidth);
                if(difference < bestDifference) {
                    bestSpanCount = spanCount;
                    bestDifference = difference;
                } else if(difference > lastDifference)
                    return bestSpanCount;
                lastDifference = difference;
            }
            return bestSpanCount;
        } else {
            return columnCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Clears the reference so that a later computeSpanCount leaves the count alone until the
        // manager is attached again.
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.columnCount = spanCount;
    }

    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it fires only once, then sets the span on whatever
            // GridLayoutManager the view holds at that moment.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            glm.setSpanCount(computeSpanCount(columnCount));
        }
    }
}
