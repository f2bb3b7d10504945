/*
 * Gives each cell half the spacing on left, right and bottom, and the full spacing on top for the
 * first one or two adapter positions.
 */
package com.zenvalin.magazine.views.recyclers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the shelf's cells; the leading full-width cells (two with a banner) get a full top margin.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean showBanner;

    public SpaceItemDecoration(int space, int columns, boolean showBanner) {
        this.space = space;
        this.showBanner = showBanner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int leading = showBanner ? 2 : 1;
        // With space 16 and a banner, positions 0 and 1 get a top of 16 and later positions 8. The
        // 8-pixel sides of two neighbours add up to 16 between them.
        outRect.set(space / 2, position < leading ? space : space / 2, space / 2, space / 2);
    }
}
