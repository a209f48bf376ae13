/*
 * An image button that cycles through four shuffle levels and reports the current one as a custom
 * drawable state, so a state-list drawable can choose the icon. The level is kept as the attribute
 * id itself. setState and getState translate to and from the indices 0 to 3, and roll steps to the
 * next level. Each change calls refreshDrawableState, which makes Android call
 * onCreateDrawableState again.
 */
package se.syvaza.tablebeats2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import se.syvaza.tablebeats2.R;

public class ShuffleButton extends ImageButton {
	
	/**
	 * Each state is a one-element array because mergeDrawableStates takes an array of states.
	 */
	private static final int[] STATE_OFF = { R.attr.state_shuffle_off };
	private static final int[] STATE_5 = { R.attr.state_shuffle_5 };
	private static final int[] STATE_10 = { R.attr.state_shuffle_10 };
	private static final int[] STATE_15 = { R.attr.state_shuffle_15 };
	/**
	 * Holds one of the four attribute ids, not an index, and starts at off.
	 */
	private int state = R.attr.state_shuffle_off;
		
	public ShuffleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Unknown values leave the current state unchanged.
	public void setState(int newState) {
		switch (newState) {
		case 0:
			state = R.attr.state_shuffle_off;
			break;
		case 1:
			state = R.attr.state_shuffle_5;
			break;
		case 2:
			state = R.attr.state_shuffle_10;
			break;
		case 3:
			state = R.attr.state_shuffle_15;
			break;
		}
		// The refresh runs even when an unknown value left the state unchanged.
		refreshDrawableState();
	}

	public int getState() {
		// This is returned only if state matches none of the four ids, and setState and roll
		// assign only those four.
		int resultState = 666;
		switch (state) {
		case R.attr.state_shuffle_off:
			resultState = 0;
			break;
		case R.attr.state_shuffle_5:
			resultState = 1;
			break;
		case R.attr.state_shuffle_10:
			resultState = 2;
			break;
		case R.attr.state_shuffle_15:
			resultState = 3;
			break;
		}
		return resultState;
	}

	/**
	 * Steps off to 5, 10, 15, then back to off, so a getState of 3 becomes 0.
	 */
	public void roll() {
		switch (state) {
		case R.attr.state_shuffle_off:
			state = R.attr.state_shuffle_5;
			break;
		case R.attr.state_shuffle_5:
			state = R.attr.state_shuffle_10;
			break;
		case R.attr.state_shuffle_10:
			state = R.attr.state_shuffle_15;
			break;
		case R.attr.state_shuffle_15:
			state = R.attr.state_shuffle_off;
			break;
		}
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // We want to expand by the number of our states, so we call 
	    // super's onCreateDrawableState() with extraSpace increased
	    // by our number of states
	    int[] drawableState = super.onCreateDrawableState(extraSpace + 4);
	    // Only the current level's attribute is merged, so a selector sees one shuffle state at a
	    // time.
	    switch (state) {
	    case R.attr.state_shuffle_off:
	    	mergeDrawableStates(drawableState, STATE_OFF); 	    	
	    	break;
	    case R.attr.state_shuffle_5:
	    	mergeDrawableStates(drawableState, STATE_5);	    	
	    	break;
	    case R.attr.state_shuffle_10:
	    	mergeDrawableStates(drawableState, STATE_10); 	    	
	    	break;    
	    case R.attr.state_shuffle_15:
	    	mergeDrawableStates(drawableState, STATE_15);
	    	break;
	    }
	    return drawableState;
	}
}
