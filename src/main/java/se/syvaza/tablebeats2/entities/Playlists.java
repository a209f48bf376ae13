/*
 * A plain list of playlists with no added behavior.
 */
package se.syvaza.tablebeats2.entities;

import java.util.ArrayList;

public class Playlists extends ArrayList<Playlist> {
}
