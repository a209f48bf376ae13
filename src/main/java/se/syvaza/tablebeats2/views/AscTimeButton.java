/*
 * Image button with four drawable states, a timeless one and three timed ones, exposed to callers
 * as the integers 0 to 3. setState picks a state by that number, getState returns it, and
 * onCreateDrawableState adds the matching custom attribute so a state-list drawable can show it.
 * roll steps only through the timed states once it leaves timeless.
 */
package se.syvaza.tablebeats2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import se.syvaza.tablebeats2.R;

public class AscTimeButton extends ImageButton {

    private static final int[] ASC_TIMELESS = { R.attr.state_asc_timeless };
    private static final int[] ASC_TIME_15 = { R.attr.state_asc_time_15 };
    private static final int[] ASC_TIME_30 = { R.attr.state_asc_time_30 };
    private static final int[] ASC_TIME_45 = { R.attr.state_asc_time_45 };

    public static final int STATE_OFF = 0;

    /**
     * Stores an R.attr id; 0 maps to the timeless id and 1, 2 and 3 to the three timed ids.
     */
    private int state = R.attr.state_asc_timeless;

    public AscTimeButton(Context context) {
        super(context);
    }

    public AscTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int target_state) {

        switch(target_state) {
            case STATE_OFF: state = R.attr.state_asc_timeless; break;
            // Numbers outside 0 to 3 are ignored and keep the current state.
            case 1: state = R.attr.state_asc_time_15; break;
            case 2: state = R.attr.state_asc_time_30; break;
            case 3: state = R.attr.state_asc_time_45; break;
        }

        refreshDrawableState();

    }

    public void roll() {

        // From timeless the first roll gives time_15, then time_30, time_45 and back to time_15,
        // so rolling never returns to timeless; only setState(STATE_OFF) does.
        switch (state) {
            case R.attr.state_asc_timeless: state = R.attr.state_asc_time_15; break;
            case R.attr.state_asc_time_15: state = R.attr.state_asc_time_30; break;
            case R.attr.state_asc_time_30: state = R.attr.state_asc_time_45; break;
            case R.attr.state_asc_time_45: state = R.attr.state_asc_time_15; break;
        }

        refreshDrawableState();

    }

    public int getState() {

        switch(state) {
            case R.attr.state_asc_timeless: return STATE_OFF;
            case R.attr.state_asc_time_15: return 1;
            case R.attr.state_asc_time_30: return 2;
            case R.attr.state_asc_time_45: return 3;
        }

        // Only reached if state holds none of the four ids, which the setters here never produce.
        return 666;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // Four extra slots are requested for the single custom state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);

        switch (state) {
            case R.attr.state_asc_timeless:
                mergeDrawableStates(drawableState, ASC_TIMELESS);
                break;
            case R.attr.state_asc_time_15:
                mergeDrawableStates(drawableState, ASC_TIME_15);
                break;
            case R.attr.state_asc_time_30:
                mergeDrawableStates(drawableState, ASC_TIME_30);
                break;
            case R.attr.state_asc_time_45:
                mergeDrawableStates(drawableState, ASC_TIME_45);
                break;
        }

        return drawableState;
    }

}
