/*
 * Plays beats in order and gives each beat its own length of time: a SessionTimer is armed with
 * the current beat's time on every start and, on each tick, advances to the next beat. Because
 * next calls start again while playing, playback walks the list by itself, and reaching the end
 * stops it and resets the position to 0.
 */
package se.syvaza.tablebeats2.utils.players;

import android.content.Context;

import se.syvaza.tablebeats2.interfaces.TimerCallbacks;
import se.syvaza.tablebeats2.timers.SessionTimer;
import se.syvaza.tablebeats2.utils.Player;

public class SessionPlayer extends Player {


    private static final String TAG = "SessionPlayer";

    public SessionTimer timer;

    public SessionPlayer(Context context) {
        super(context);
        this.timer = new SessionTimer(context, new MyTimerCallbacks());
    }

    @Override
    public void start() {
        // super.start sets beat and looper first; the timer is then armed from the current beat.
        super.start();
        timer.setBeatTime(getCurrentBeat().time);
        timer.start();
    }

    @Override
    public void stop() {
        timer.cancel();
        super.stop();
    }

    @Override
    public void next() {
        timer.cancel();
        try {
            super.next();
        } catch (IndexOutOfBoundsException e) {
            super.stop();
            position = 0;
        }
    }

    @Override
    public void prev() {
        timer.cancel();
        super.prev();
    }

    private class MyTimerCallbacks implements TimerCallbacks {

        @Override
        public void tick() {
            next();
        }

    }

}
