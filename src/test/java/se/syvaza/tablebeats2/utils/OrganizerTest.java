/*
 * Tests Organizer, which chooses a player for library, playlist or session mode and reacts to
 * deletion broadcasts. The organizer helper sets a mode and activates it with a position bundle,
 * and send delivers a local broadcast. The tests cover the shuffle history under prev, shuffle
 * when only one beat exists in each mode, and the fallback to library mode when the active session
 * or the playlist's beats disappear.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.entities.Session;
import se.syvaza.tablebeats2.timers.ShuffleTimer;
import se.syvaza.tablebeats2.utils.players.SessionPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrganizerTest extends AppTest {

    /**
     * A null key activates with a null bundle, as library mode does. Any other key carries
     * position 0, which selects the first playlist or session.
     */
    private Organizer organizer(int mode, String key) {
        Organizer o = Organizer.getInstance(app);
        o.setMode(mode);
        Bundle args = new Bundle();
        args.putInt(key, 0);
        o.activate(key == null ? null : args);
        return o;
    }

    private static String beat(Organizer o) {
        return o.player.getCurrentBeat().Id;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager.sendBroadcast delivers later on the main looper. Idling that
        // looper runs the receivers before the caller asserts; without it the mode would not have
        // changed yet.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void shufflePrevStopsWhereTheHistoryStarts() throws Exception {
        library("101", "102");
        Organizer o = organizer(Organizer.MODE_LIBRARY, null);
        o.randomizer.reset(ShuffleTimer.SHUFFLE_5);
        // With shuffle on, next() must leave 101-1. The first prev() returns to 101-1, where the
        // history starts, and a second prev() has nothing older, so it stays.
        o.next();
        assertNotEquals("101-1", beat(o));
        o.prev();
        assertEquals("101-1", beat(o));
        o.prev();
        assertEquals("101-1", beat(o));
    }

    @Test
    public void shuffleOnASingleBeatStaysOnItInEachMode() throws Exception {
        library("103");
        Looper looper = data.model.loopers.get(0);
        // Looper 103 is used here as a single-beat looper. That one beat backs the playlist and,
        // as a copy, the session, so every mode offers exactly 103-1.
        looper.Beats.remove(1);
        Playlist playlist = new Playlist();
        playlist.beats.add(looper.Beats.get(0));
        data.model.playlists.add(playlist);
        Session session = new Session();
        session.beats.add(looper.Beats.get(0).copy());
        data.model.sessions.add(session);
        // keys[mode] needs the modes to be 0, 1 and 2 in library, playlist, session order, so each
        // mode gets its position key.
        String[] keys = {null, "playlist_position", "session_position"};
        for (int mode = Organizer.MODE_LIBRARY; mode <= Organizer.MODE_SESSION; mode++) {
            Organizer o = organizer(mode, keys[mode]);
            o.randomizer.reset(ShuffleTimer.SHUFFLE_5);
            Thread next = new Thread(o::next); // a search for another beat would never end
            next.setDaemon(true);
            next.start();
            // The 10 s join turns an endless next() into a failed isAlive check instead of a hung
            // test. The daemon flag lets a stuck thread die with the JVM.
            next.join(10000);
            assertFalse(next.isAlive());
            assertEquals("103-1", beat(o));
        }
    }

    @Test
    public void fallsBackToTheLibraryWhenTheSessionOrThePlaylistsBeatsGo() throws Exception {
        library("101", "102");
        Session session = new Session();
        session.beats.add(data.model.loopers.get(1).Beats.get(0));
        data.model.sessions.add(session);
        Organizer o = organizer(Organizer.MODE_SESSION, "session_position");
        assertTrue(o.player instanceof SessionPlayer);
        // Deleting session 1, which is not the active position 0, leaves session mode in place.
        send(new Intent(Data.INTENT_FILTER_SESSION_DELETED).putExtra("session_position", 1));
        assertEquals(Organizer.MODE_SESSION, o.getMode());
        data.model.sessions.remove(session);
        // Once the active session is gone, the organizer drops to library mode with a non-session
        // player and starts at 101-1.
        send(new Intent(Data.INTENT_FILTER_SESSION_DELETED).putExtra("session_position", 0));
        assertEquals(Organizer.MODE_LIBRARY, o.getMode());
        assertFalse(o.player instanceof SessionPlayer);
        assertEquals("101-1", beat(o));

        Playlist playlist = new Playlist();
        playlist.beats.addAll(data.model.loopers.get(1).Beats);
        data.model.playlists.add(playlist);
        o = organizer(Organizer.MODE_PLAYLIST, "playlist_position");
        assertEquals("102-1", beat(o));
        // The playlist holds only 102's beats. Deleting looper 102 and broadcasting its album_id
        // leaves the playlist nothing to play, so the organizer falls back to library mode at
        // 101-1.
        Downloader.getInstance(app).delete(data.model.loopers.get(1));
        send(new Intent(Data.INTENT_FILTER_LOOPER_DELETED).putExtra("album_id", "102"));
        assertEquals(Organizer.MODE_LIBRARY, o.getMode());
        assertEquals("101-1", beat(o));
    }
}
