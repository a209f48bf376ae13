/*
 * Checks Player's neighbour tests on album 101: position 0 has no previous beat and position 2 has
 * no next. getPositionByBeat finds index 1 from a new Beat that carries only the id "101-2", so
 * the lookup does not need the same object.
 */
package se.syvaza.tablebeats2.utils;

import org.junit.Test;


import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.entities.Beat;

import static org.junit.Assert.*;

public class PlayerTest extends AppTest {

    @Test
    public void endsHaveNoNeighbourAndABeatIsFoundByItsId() throws Exception {
        Player player = new Player(app);
        player.setBeats(album("101").Beats);
        player.setPosition(0);
        assertFalse(player.hasPrev());
        assertTrue(player.hasNext());
        player.setPosition(2);
        assertTrue(player.hasPrev());
        assertFalse(player.hasNext());
        Beat beat = new Beat();
        beat.Id = "101-2";
        assertEquals(1, player.getPositionByBeat(beat));
    }
}
