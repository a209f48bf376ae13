/*
 * Linear layout manager that remembers a current item index and scrolls items into place with a
 * fixed offset derived from the screen width, so items can be stepped through one at a time,
 * snapped to the nearest fully visible item in a given direction, and the item at the horizontal
 * centre reported.
 */
package se.syvaza.tablebeats2.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class CoverflowLayoutManager extends LinearLayoutManager {

    /**
     * Changed only by scrollTo, scrollToNext and scrollToPrev; snap brings it back in line with
     * what is on screen.
     */
    private int position = 0;
    private int OFFSET = 0;

    public CoverflowLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;

        // The width in dp, truncated to int, is what scrollToPositionWithOffset receives as its
        // offset; e.g. 1080 pixels at density 3.0 gives 360.
        OFFSET = (int) dpWidth;

        Log.d("CoverflowLayoutManager", "Screen width DP: "+ dpWidth);
        Log.d("CoverflowLayoutManager", "Cover offset: "+ OFFSET);

    }

    public void scrollTo(int position) {
        this.position = position;
        scrollToPositionWithOffset(position, OFFSET);
    }

    public void scrollToNext() {
        // Pre-increment moves the stored index before scrolling; there is no bounds check, so
        // callers keep it within the item count.
        this.scrollToPositionWithOffset(++position, OFFSET);
    }

    public void scrollToPrev() {
        this.scrollToPositionWithOffset(--position, OFFSET);
    }

    public void snap(boolean forward) {

        int target_position;

        if (forward) {
            // -1 means no item is completely visible, so the partly visible last item is used; if
            // that is also -1, with no children, scrollTo receives -1.
            target_position = findLastCompletelyVisibleItemPosition();
            if (target_position == -1) target_position = findLastVisibleItemPosition();
        } else {
            target_position = findFirstCompletelyVisibleItemPosition();
            if (target_position == -1) target_position = findFirstVisibleItemPosition();
        }

        scrollTo(target_position);

    }

    // The adapter position of the cover in the middle of the list
    public int getCenterItemPosition() {
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Left edge inclusive, right edge exclusive: with width 1000 the centre is 500, so a
            // child spanning 500 to 900 is chosen over one spanning 400 to 500.
            if (getDecoratedLeft(child) <= center && getDecoratedRight(child) > center) {
                return getPosition(child);
            }
        }
        // Used when no child spans the centre.
        return findFirstVisibleItemPosition();
    }

}
