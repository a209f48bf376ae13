/*
 * Pairs a looper with a beat position; the constructor leaves beat null.
 */
package se.syvaza.tablebeats2.entities;

public class History {

    public int beat_position;
    public Looper looper;
    public Beat beat;

    public History(Looper l, int beat_position){
        looper = l;
        this.beat_position = beat_position;
    }
}
