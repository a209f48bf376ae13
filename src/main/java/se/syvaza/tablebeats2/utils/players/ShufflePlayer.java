/*
 * Plays beats in random order, restarting a ShuffleTimer on each start; every tick calls next, and
 * since next calls start again while playing, the timer is re-armed for every beat.
 */
package se.syvaza.tablebeats2.utils.players;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.interfaces.TimerCallbacks;
import se.syvaza.tablebeats2.timers.ShuffleTimer;
import se.syvaza.tablebeats2.utils.Player;

public class ShufflePlayer extends Player {

    private final static String TAG = "ShufflePlayer";

    public ShuffleTimer timer;

    public ShufflePlayer(Context context) {
        super(context);
        this.timer = new ShuffleTimer(new MyTimerCallbacks());
    }

    @Override
    public void start() {
        super.start();
        timer.start();
    }

    @Override
    public void stop() {
        timer.cancel();
        super.stop();
    }

    @Override
    public void next() {
        Log.d(TAG, "Next");
        timer.cancel();
        super.next();
    }

    @Override
    public void prev() {
        Log.d(TAG, "Prev");
        timer.cancel();
        super.prev();
    }

    @Override
    public boolean hasNext() {
        // Reports a neighbour whatever the position, as does hasPrev below.
        return true;
    }

    @Override
    public boolean hasPrev() {
        return true;
    }

    @Override
    public void setBeats(Beats beats) {
        super.setBeats(beats);
        // The list is shuffled in place after being stored; since Player keeps the same reference,
        // both the player's order and the caller's list change, while beat_count stays the same.
        Collections.shuffle(beats);
    }

    private class MyTimerCallbacks implements TimerCallbacks {
        @Override
        public void tick() {
            next();
        }
    }

}
