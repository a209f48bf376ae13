/*
 * A named session holding its own list of beats.
 */
package se.syvaza.tablebeats2.entities;

public class Session {

    public String name;
    public Beats beats = new Beats();

}
