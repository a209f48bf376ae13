/*
 * Repeating Handler timer that, every 15, 30 or 45 seconds, moves the player's tempo one Asc step
 * up or down, clamped to 0..Asc.STEPS. It then syncs the player and schedules itself again. The
 * player and the 1-based interval must be set before start(). pause() and cancel() remove the
 * pending step, and reset() restarts the timer with a full interval.
 */
package se.syvaza.tablebeats2.timers;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import se.syvaza.tablebeats2.interfaces.TimerFunctions;
import se.syvaza.tablebeats2.utils.Asc;
import se.syvaza.tablebeats2.utils.Player;

/**
 * ASC Timer: each time the interval runs out it increments or decrements the player's tempo
 * by one step and schedules itself again.
 */
public class AscTimer implements TimerFunctions {

    private static final String TAG = "AscTimer";

    public static final int INTERVAL_15 = 1;
    public static final int INTERVAL_30 = 2;
    public static final int INTERVAL_45 = 3;

    /**
     * Values are in seconds and are indexed by interval - 1, so INTERVAL_15 (1) maps to 15.
     */
    public static int[] intervals = {15, 30, 45};

    /**
     * This is 1-based. A value outside 1..3 makes start() throw ArrayIndexOutOfBoundsException.
     */
    public int interval = 1;

    public boolean faster;

    public boolean is_running = false;
    public boolean is_paused = false;

    public Player player;

    private Runnable runnable;
    /**
     * The Handler binds to the looper of the thread that built this timer, and each step runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private long timeInMs;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void reset(int interval) {
        this.interval = interval;
        this.reset();
    }

    @Override
    public void reset() {
        // Cancelling first ensures that only one step is pending after the restart.
        cancel();
        start();
    }

    @Override
    public void cancel() {
        is_running = false;
        is_paused = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * Pauses countdown timer
     */
    public void pause() {
        // is_running stays true. Resuming means calling start(), which begins a fresh full
        // interval instead of the time that was left.
        is_paused = true;
        handler.removeCallbacks(runnable);
    }

    public void setFaster(boolean faster) {
        this.faster = faster;
    }

    @Override
    public void start() {

        // For example, interval 2 gives intervals[1] = 30 s, which is 30000 ms.
        timeInMs = TimeUnit.SECONDS.toMillis(intervals[interval - 1]);

        Log.d(TAG, "Start: " + timeInMs + ", Faster: " + faster);

        runnable = new TheRunnable();
        handler.postDelayed(runnable, timeInMs);

        is_running = true;
        is_paused = false;

    }


    private class TheRunnable implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "Wrom, wrom!");

            // Getting current tempo
            int current_tempo = player.getTempo();
            int new_tempo = 0;

            // Spinning the tempo up or down one step
            if (faster) {
                new_tempo = current_tempo + Asc.STEP;
                // The tempo is clamped at the limits, e.g. 100 + 1 stays at 100. The timer keeps
                // firing even after a limit is reached.
                if (new_tempo > Asc.STEPS) new_tempo = Asc.STEPS;
            } else {
                new_tempo = current_tempo - Asc.STEP;
                if (new_tempo < 0) new_tempo = 0;
            }

            // Update the tempo and view.
            player.setTempo(new_tempo);
            player.sync();

            if (new_tempo == 0 || new_tempo == Asc.STEPS) {
                Log.d(TAG, "Tempo min/max reached: " + new_tempo);
            }

            // Schedule the next step.
            handler.postDelayed(runnable, timeInMs);
        }
    }

}
