/*
 * A plain list of sessions with no added behavior.
 */
package se.syvaza.tablebeats2.entities;

import java.util.ArrayList;

public class Sessions extends ArrayList<Session> {
}
