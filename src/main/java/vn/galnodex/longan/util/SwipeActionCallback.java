/*
 * Base ItemTouchHelper callback for list rows that draws a red strip behind a row as it is swiped
 * left. The strip grows with the swipe and has a white label near its right end. The constructor
 * prepares the paints and the label once. onChildDraw paints behind the row, then lets the
 * superclass move the row. Reordering is refused in onMove, and subclasses supply onSwiped.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import vn.galnodex.longan.R;

/**
 * Swipe-only ItemTouchHelper callback: rows are not dragged, and a swiped row shows a red
 * "delete" strip with its label behind it. Subclasses handle the swipe in onSwiped.
 */
public abstract class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;

    public SwipeActionCallback(Context context, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        label = context.getString(R.string.swipe_delete);
        backgroundPaint.setColor(Color.parseColor("#D32F2F"));
        textPaint.setColor(Color.WHITE);
        // Converts 16 to pixels using the scaled density, so the label follows the user's font
        // size setting.
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every reorder, even if drag directions were passed to the
        // constructor.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative only for a leftward swipe, so rightward swipes get no strip.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // Covers exactly the uncovered part of the row. At dX -200 with a right edge of 1080,
            // the strip runs from 880 to 1080.
            c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), backgroundPaint);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down. This centres the glyphs vertically in the row.
            float textY = item.getTop() + item.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            // With right alignment, the text ends one text size, 16sp, short of the row's right
            // edge. Early in a swipe it can extend past the strip.
            c.drawText(label, item.getRight() - textPaint.getTextSize(), textY, textPaint);
        }
        // Called after the strip is drawn so the superclass still translates the row view by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
