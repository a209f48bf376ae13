/*
 * One no-argument tick callback, for a periodic driver to call.
 */
package se.syvaza.tablebeats2.interfaces;

public interface TimerCallbacks {
    public void tick();
}
