/*
 * Reacts to organizer events by updating the main activity's playback controls and list. A mode
 * change enables or disables shuffle and highlights the playlists or sessions button. Mode
 * activation swaps the recycler's adapter and scrolls to that adapter's starting position,
 * retrying once on a delayed handler if the scroll throws. Asc activation and deactivation set the
 * states of the asc and interval buttons and swap the plus and minus drawables between on and off
 * images. Every view is reached through the activity's playbackListener, so that listener must
 * exist before any callback other than onAscPaused runs.
 */
package se.syvaza.tablebeats2.listeners;

import android.os.Handler;
import android.util.Log;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.adapters.SimpleCoverflowAdapter;
import se.syvaza.tablebeats2.interfaces.OrganizerCallbacks;
import se.syvaza.tablebeats2.utils.Organizer;
import se.syvaza.tablebeats2.views.AscButton;
import se.syvaza.tablebeats2.views.AscTimeButton;

public class MyOrganizerListener implements OrganizerCallbacks {

    private String TAG = "OrganizerListener";
    /**
     * Source of the recycler, its layout manager and the playback listener's views; each callback
     * dereferences it, so it must not be null.
     */
    private MainActivity activity;

    public MyOrganizerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeSelected(final int mode) {
        Log.d(TAG,"onModeSelected: " + mode);

        // Any mode other than the three handled here falls through with no view changed.
        switch (mode){
            case Organizer.MODE_LIBRARY:
                activity.playbackListener.shuffleButton.setEnabled(true);
                activity.playbackListener.playlists.setSelected(false);
                activity.playbackListener.sessions.setSelected(false);
                break;

            case Organizer.MODE_PLAYLIST:
                activity.playbackListener.shuffleButton.setEnabled(true);
                activity.playbackListener.playlists.setSelected(true);
                activity.playbackListener.sessions.setSelected(false);
                break;

            // Session mode is the only mode that disables the shuffle button.
            case Organizer.MODE_SESSION:
                activity.playbackListener.shuffleButton.setEnabled(false);
                activity.playbackListener.playlists.setSelected(false);
                activity.playbackListener.sessions.setSelected(true);
                break;

        }
    }

    @Override
    public void onModeActivated(final SimpleCoverflowAdapter adapter) {

        Log.d(TAG,"onModeActivated");
        // The adapter is attached before scrolling so that starting_position is measured against
        // the new item count.
        activity.recycler.setAdapter(adapter);
        try {
            activity.manager.scrollToPosition(adapter.starting_position);
        } catch (IllegalArgumentException e){
            // A no-argument Handler posts to the looper of the thread running this callback, so
            // the retry runs on that same thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.manager.scrollToPosition(adapter.starting_position);
                    } catch (IllegalArgumentException e){
                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };
                        h.postDelayed(r,300);
                    }
                }
            };
            // The retry runs once, 200 ms after the failed attempt.
            handler.postDelayed(runnable, 200);
        }
    }

    @Override
    public void onAscDeactivated() {
        Log.d(TAG, "OnAscDeactivated");
        // Deactivation turns both asc buttons off and shows the off image for both plus and minus,
        // whatever they showed before.
        activity.playbackListener.ascButton.setState(AscButton.STATE_OFF);
        activity.playbackListener.ascTimeButton.setState(AscTimeButton.STATE_OFF);
        activity.playbackListener.ascMinus.setImageResource(R.drawable.pitch_minus_off);
        activity.playbackListener.ascPlus.setImageResource(R.drawable.pitch_plus_off);
    }

    @Override
    public void onAscActivated(boolean faster , int interval) {
        Log.d(TAG, "OnAscActivated");
        int state = 0;
        // Intervals 1, 2 and 3 map to the state of the same number; any other interval leaves
        // state at 0, e.g. interval 2 gives state 2 and interval 5 gives 0.
        switch (interval){

            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 3;
                break;
        }

        activity.playbackListener.ascTimeButton.setState(state);
        // Direction picks which button is lit: faster lights plus and dims minus, slower lights
        // minus and dims plus, so only one of the two is ever shown as on.
        if(faster) {
            activity.playbackListener.ascButton.setState(AscButton.STATE_FASTER);
            activity.playbackListener.ascPlus.setImageResource(R.drawable.pitch_plus_on);
            activity.playbackListener.ascMinus.setImageResource(R.drawable.pitch_minus_off);
        } else {
            activity.playbackListener.ascButton.setState(AscButton.STATE_SLOWER);
            activity.playbackListener.ascMinus.setImageResource(R.drawable.pitch_minus_on);
            activity.playbackListener.ascPlus.setImageResource(R.drawable.pitch_plus_off);
        }
    }

    @Override
    public void onAscPaused() {
        Log.d(TAG, "OnAscPaused");
    }

}
