/*
 * Image button with three custom drawable states, off, faster and slower, that a state-list
 * drawable can style; callers set and read the state through the public STATE_ constants, and roll
 * steps through the three in a cycle.
 */
package se.syvaza.tablebeats2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import se.syvaza.tablebeats2.R;

public class AscButton extends ImageButton {

    private static final int[] OFF = { R.attr.state_asc_off };
    private static final int[] FASTER = { R.attr.state_asc_faster };
    private static final int[] SLOWER = { R.attr.state_asc_slower };

    public static final int STATE_OFF = 0;
    public static final int STATE_FASTER = 10;
    public static final int STATE_SLOWER = 11;

    /**
     * Holds the R.attr id of the current state, not a STATE_ constant; setState and getState
     * translate between the two.
     */
    private int state = R.attr.state_asc_off;

    public AscButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int target_state) {

        switch(target_state) {
            // Values other than the three constants leave the state unchanged, though the drawable
            // state is still refreshed.
            case STATE_OFF: state = R.attr.state_asc_off; break;
            case STATE_FASTER: state = R.attr.state_asc_faster; break;
            case STATE_SLOWER: state = R.attr.state_asc_slower; break;
        }

        refreshDrawableState();

    }

    public void roll() {

        switch (state) {
            case R.attr.state_asc_off: state = R.attr.state_asc_faster; break;
            case R.attr.state_asc_faster: state = R.attr.state_asc_slower; break;
            case R.attr.state_asc_slower: state = R.attr.state_asc_off; break;
        }

        // refreshDrawableState makes the view call onCreateDrawableState again, so the image for
        // the new state is shown.
        refreshDrawableState();

    }

    public int getState() {

        switch(state) {
            case R.attr.state_asc_off: return STATE_OFF;
            case R.attr.state_asc_faster: return STATE_FASTER;
            case R.attr.state_asc_slower: return STATE_SLOWER;
        }

        // Only reached if state holds none of the three ids, which the setters here never produce.
        return 666;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // Four extra slots are requested, enough for the one custom state merged below;
        // mergeDrawableStates needs that room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);

        switch (state) {
            case R.attr.state_asc_off:
                mergeDrawableStates(drawableState, OFF);
                break;
            case R.attr.state_asc_faster:
                mergeDrawableStates(drawableState, FASTER);
                break;
            case R.attr.state_asc_slower:
                mergeDrawableStates(drawableState, SLOWER);
                break;
        }

        return drawableState;
    }

}
