package se.syvaza.tablebeats2.utils;

import org.junit.Test;

import java.time.Duration;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.utils.players.SessionPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void aSessionStopsAndRewindsWhenItsLastBeatIsUp() throws Exception {
        library("101");
        SessionPlayer player = new SessionPlayer(app);
        player.setBeats(data.model.loopers.get(0).Beats);
        player.setPosition(2);
        player.getCurrentBeat().time = 60;
        player.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        assertEquals(0, player.position);
    }
}
