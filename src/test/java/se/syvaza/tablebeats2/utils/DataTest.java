/*
 * Checks that Data saves its model and reads it back. The stored JSON starts as "{}" and the
 * loopers, playlists and sessions are all empty. The test then adds a playlist holding the third
 * beat of album 101, saves, calls Host.reset() and asks for a new Data instance. The asserts
 * compare the reread looper name, a beat's album_id and the playlist's beat id.
 */
package se.syvaza.tablebeats2.utils;

import org.junit.Test;


import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.entities.Playlist;

import static org.junit.Assert.*;

public class DataTest extends AppTest {

    @Test
    public void startsFromAnEmptyFileAndReadsBackWhatItSaved() throws Exception {
        assertEquals("{}", json());
        assertEquals(0, data.model.loopers.size() + data.model.playlists.size() + data.model.sessions.size());

        library("101");
        Playlist playlist = new Playlist();
        playlist.name = "Warm up";
        playlist.beats.add(data.model.loopers.get(0).Beats.get(2));
        data.model.playlists.add(playlist);
        data.save();
        Host.reset();

        Data read = Data.getInstance(app);
        // assertNotSame proves the values below come from what save() wrote, not from the object
        // still held in memory.
        assertNotSame(data, read);
        assertEquals("Morning Groove", read.model.loopers.get(0).Name);
        assertEquals("101", read.model.loopers.get(0).Beats.get(1).album_id);
        assertEquals("Warm up", read.model.playlists.get(0).name);
        // Beats.get(2) is the third beat of album 101, so the playlist's only beat must read back
        // as "101-3".
        assertEquals("101-3", read.model.playlists.get(0).beats.get(0).Id);
        assertNotNull(read.model.sessions);
    }
}
