/*
 * A named playlist holding its own list of beats.
 */
package se.syvaza.tablebeats2.entities;

public class Playlist {

    public String name;
    public Beats beats = new Beats();

}
