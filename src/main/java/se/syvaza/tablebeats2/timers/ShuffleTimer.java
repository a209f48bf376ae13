/*
 * Repeating Handler timer that fires every 5, 10 or 15 minutes until it is paused or cancelled.
 * Each fire sends INTENT_SHUFFLE_TICK as a local broadcast when the timer was built with a
 * Context, and calls tick() when it was built with a listener. Each constructor sets only one of
 * the two. startPaused() only marks the timer as running and paused; nothing fires until start().
 */
package se.syvaza.tablebeats2.timers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import se.syvaza.tablebeats2.interfaces.TimerCallbacks;
import se.syvaza.tablebeats2.interfaces.TimerFunctions;

/**
 * Shuffler Timer
 **/

public class ShuffleTimer implements TimerFunctions {

    private static final String TAG = "Shufflin'";

    public static final String INTENT_SHUFFLE_TICK = "intent_shuffle_tick";

    public static final int SHUFFLE_OFF = 0;
    public static final int SHUFFLE_5 = 1;
    public static final int SHUFFLE_10 = 2;
    public static final int SHUFFLE_15 = 3;

    /**
     * Values are in seconds and are indexed by the SHUFFLE_ constants, e.g. SHUFFLE_5 gives 300 s,
     * which is 5 minutes.
     */
    public static final int[] intervals = {0, 300, 600, 900 };

    public int which = 0;
    /**
     * Defaults to 15 minutes until setInterval is called.
     */
    public int interval = intervals[SHUFFLE_15];

    public boolean is_running = false;
    public boolean is_paused = false;

    private TimerCallbacks listener;

    private Runnable runnable;
    private final Handler handler = new Handler();
    private long timeInMs;
    private Context context;


    public ShuffleTimer(Context context) {

        this.context = context;

    }

    public ShuffleTimer(TimerCallbacks listener) {
        this.listener = listener;
    }

    public void setInterval(int which) {

        this.which = which;

        // SHUFFLE_OFF and unknown values update which but leave interval as it was.
        switch(which) {
            case SHUFFLE_5:
                this.interval = intervals[SHUFFLE_5];
                break;

            case SHUFFLE_10:
                this.interval = intervals[SHUFFLE_10];
                break;

            case SHUFFLE_15:
                this.interval = intervals[SHUFFLE_15];
                break;
        }
    }



    public void reset() {
        cancel();
        start();
    }

    public void pause() {
        is_paused = true;
        handler.removeCallbacks(runnable);
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
        is_running = false;
        is_paused = false;
    }

    public void startPaused() {

        Log.d(TAG, "Starting paused");

        // Only the flags change here; no runnable is posted.
        is_running = true;
        is_paused = true;

    }

    public void start() {

        Log.d(TAG, "START SHUFFLE");

        // For example, SHUFFLE_10 gives 600 s, which is 600000 ms.
        timeInMs = TimeUnit.SECONDS.toMillis(interval);

        runnable = new TheRunnable();
        handler.postDelayed( runnable, timeInMs );

        is_running = true;
        is_paused = false;
    }

    private class TheRunnable implements Runnable {

        /**
         * One Intent instance is built per runnable and reused on every fire.
         */
        private Intent intent = new Intent(INTENT_SHUFFLE_TICK);

        @Override
        public void run() {

            Log.d(TAG, "Wrom, wrom!");

            // Only the context constructor sets a context
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // A timer built with only a context has a null listener, which this check skips.
            if (listener instanceof TimerCallbacks) {
                listener.tick();
            }

            // Each fire reschedules itself, so the ticks repeat at the same interval.
            handler.postDelayed( runnable, timeInMs );
        }
    }

}
