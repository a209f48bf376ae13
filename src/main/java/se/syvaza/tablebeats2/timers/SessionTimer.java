/*
 * One-shot Handler timer: start() posts a runnable that calls the listener's tick() once, after
 * beat_time milliseconds, and it is not rescheduled. reset() removes any pending runnable and
 * starts the wait again. Only the listener is kept; the context argument is unused.
 */
package se.syvaza.tablebeats2.timers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import se.syvaza.tablebeats2.interfaces.TimerCallbacks;
import se.syvaza.tablebeats2.interfaces.TimerFunctions;

/**
 * Session Timer: calls the listener's tick() once after the beat time has passed.
 *
 * Almost an exact copy of:
 *
 *      ShuffleTimer
 *      Asctimer
 *
 */
public class SessionTimer implements TimerFunctions {

    private static final String TAG = "SessionTimer";

    /**
     * Stored in milliseconds; it defaults to 5 seconds until setBeatTime is called.
     */
    private int beat_time = 5000;

    private TimerCallbacks listener;
    private Runnable runnable;
    private final Handler handler = new Handler();


    public SessionTimer(Context context, TimerCallbacks listener ) {
        this.listener = listener;
    }

    /**
     * Beat time in seconds.
     */
    public void setBeatTime(int time) {
        // Seconds are converted to milliseconds, e.g. 8 becomes 8000.
        this.beat_time = time * 1000;
    }

    @Override
    public void reset() {
        this.cancel();
        this.start();
    }

    @Override
    public void cancel() {
        Log.d(TAG, "Cancel");
        handler.removeCallbacks(runnable);

    }

    @Override
    public void start() {
        Log.d(TAG, "STARTING WITH TIME: " + beat_time );
        runnable = new TheRunnable();
        handler.postDelayed( runnable, beat_time );
    }


    private class TheRunnable implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "Wrom, wrom!");

            // instanceof is false for a null listener, so no tick is sent in that case.
            if (listener instanceof TimerCallbacks) {
                listener.tick();
            }
        }
    }

}
