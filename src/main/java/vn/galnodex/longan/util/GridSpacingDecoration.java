/*
 * Adds even spacing around RecyclerView items. With one span, each item gets spacing on every side
 * except its leading edge, which only the first item gets, so the gaps between neighbours are not
 * doubled. With several columns, the spacing is split between the two sides of each column, so
 * outer edges and inner gaps all come out equal to spacing.
 */
package vn.galnodex.longan.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean horizontal;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.horizontal = false;

        // A span count of zero or less becomes 1, which also avoids dividing by zero below.
        if (spanCount <= 0) {
            this.spanCount = 1;
        }
    }

    public GridSpacingDecoration(int spacing, int spanCount, boolean horizontal) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.horizontal = horizontal;

        if (spanCount <= 0) {
            this.spanCount = 1;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (spanCount == 1) {
            if (horizontal) {
                // Only the first item gets the leading gap, and each later item relies on the
                // trailing gap of the item before it.
                if (position == 0) {
                    outRect.left = this.spacing;
                }

                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                if (position == 0) {
                    outRect.top = this.spacing;
                }

                outRect.left = spacing;
                outRect.bottom = spacing;
                outRect.right = spacing;
            }
        } else {
            // getChildAdapterPosition returns a negative value for views with no adapter position,
            // and those views get zero offsets.
            if (position >= 0) {
                int column = position % spanCount;

                // With spacing 12 and span count 3, the columns get left/right offsets of 12/4,
                // 8/8 and 4/12. Both outer edges are 12, and each inner gap is 4+8=12.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing, and later rows rely on the bottom offset of
                // the row above.
                if (position < spanCount) {
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
}
