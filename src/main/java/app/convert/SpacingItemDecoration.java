/*
 * Adds fixed gaps in pixels around RecyclerView items from four values given at construction:
 * right, top and bottom on every item, and left only on the item at adapter position 0.
 */
package app.convert;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int bottom;
    private int top;
    private int left;
    private int right;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // These three sides apply to every item, whatever its position.
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.top = top;

        // Left spacing only for the first item
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = left;
        }
    }
}
