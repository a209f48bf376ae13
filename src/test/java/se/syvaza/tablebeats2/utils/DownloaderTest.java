package se.syvaza.tablebeats2.utils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.entities.Session;

import static org.junit.Assert.*;

public class DownloaderTest extends AppTest {

    @Test
    public void namesOutsideTheFilesDirAreNeitherWrittenNorDeleted() throws Exception {
        serve();
        File outside = app.getFilesDir().getParentFile();
        Files.write(new File(outside, "103.png").toPath(), "keep".getBytes());
        Looper looper = album("103");
        looper.Beats.get(0).Clip = "../103-1.wav";
        looper.AlbumImage = "../103.png";
        Downloader downloader = Downloader.getInstance(app);
        downloader.setLooper(looper);
        downloader.download();
        Host.settle(() -> !downloader.isDownloading());
        assertTrue(new File(app.getFilesDir(), "103-2.wav").length() > 0);
        assertFalse(new File(outside, "103-1.wav").exists());
        downloader.delete(looper);
        assertEquals("keep", new String(Files.readAllBytes(new File(outside, "103.png").toPath())));
    }

    @Test
    public void deleteTakesTheFilesAndTheBeatsInPlaylistsAndSessions() throws Exception {
        library("101", "102");
        for (String name : new String[]{"101-1.wav", "101-2.wav", "101-3.wav", "101.png", "102-1.wav"}) {
            Files.write(new File(app.getFilesDir(), name).toPath(), new byte[]{1});
        }
        Playlist playlist = new Playlist();
        playlist.beats.add(album("101").Beats.get(0));
        playlist.beats.add(album("102").Beats.get(0));
        data.model.playlists.add(playlist);
        Session session = new Session();
        session.beats.add(album("101").Beats.get(1));
        data.model.sessions.add(session);

        Downloader.getInstance(app).delete(data.model.loopers.get(0));

        assertEquals(1, data.model.loopers.size());
        assertEquals("102-1", playlist.beats.get(0).Id);
        assertEquals(1, playlist.beats.size());
        assertTrue(session.beats.isEmpty());
        assertEquals(new TreeSet<>(Arrays.asList("102-1.wav", "app.json")), new TreeSet<>(Arrays.asList(app.getFilesDir().list())));
        assertFalse(new String(Files.readAllBytes(new File(app.getFilesDir(), "app.json").toPath())).contains("101-"));
    }
}
