/*
 * Control contract for a timer: start it, cancel it, or reset it.
 */
package se.syvaza.tablebeats2.interfaces;

public interface TimerFunctions {
    public void start();
    public void cancel();
    public void reset();
}
