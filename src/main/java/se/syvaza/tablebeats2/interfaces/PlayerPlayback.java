/*
 * Contract for playback operations, each given the current Beat and Looper except stop and clear;
 * sync also receives a tempo value.
 */
package se.syvaza.tablebeats2.interfaces;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Looper;

// start-stop-next-prev-sync-clear functions
public interface PlayerPlayback {

    public void start(Beat beat, Looper looper);
    public void stop();
    public void next(Beat beat, Looper looper);
    public void prev(Beat beat, Looper looper);
    public void sync(Beat beat, Looper looper, int tempo);
    public void clear();
}
