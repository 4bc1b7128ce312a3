/*
 * Converts a dp spacing to pixels once, with the display density, and sets it as every item's
 * offset on all four sides, so neighbouring items sit twice that far apart.
 */
package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every item of a recycler view the same spacing on each side.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(Context context, float dp) {
        // The cast truncates: 4dp at density 2.625 is 10.5, giving 10px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
