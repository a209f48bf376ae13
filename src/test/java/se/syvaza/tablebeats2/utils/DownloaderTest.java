/*
 * Tests Downloader against the local server started by serve(). The first test gives clip and
 * image names that climb out of the files dir with "../". It checks that nothing is written
 * outside that dir and that delete leaves an outside file alone. The second test points one clip
 * at a name the server does not have and checks that the looper is kept out of the model. In both
 * tests, download() runs in the background and Host.settle waits until isDownloading() is false
 * before anything is asserted.
 */
package se.syvaza.tablebeats2.utils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.entities.Looper;

import static org.junit.Assert.*;

public class DownloaderTest extends AppTest {

    @Test
    public void namesOutsideTheFilesDirAreNeitherWrittenNorDeleted() throws Exception {
        serve();
        // outside is the parent of the files dir, so "../103.png" resolved against the files dir
        // would name the planted "keep" file.
        File outside = app.getFilesDir().getParentFile();
        Files.write(new File(outside, "103.png").toPath(), "keep".getBytes());
        Looper looper = album("103");
        looper.Beats.get(0).Clip = "../103-1.wav";
        looper.AlbumImage = "../103.png";
        Downloader downloader = Downloader.getInstance(app);
        downloader.setLooper(looper);
        downloader.download();
        Host.settle(() -> !downloader.isDownloading());
        // The second clip keeps its plain name, so a non-empty 103-2.wav shows the valid clip
        // still downloads while the escaping first clip is refused.
        assertTrue(new File(app.getFilesDir(), "103-2.wav").length() > 0);
        assertFalse(new File(outside, "103-1.wav").exists());
        downloader.delete(looper);
        assertEquals("keep", read(new File(outside, "103.png")));
    }

    @Test
    public void aLooperWithAClipTheServerLacksIsNotSaved() throws Exception {
        serve();
        Looper looper = album("103");
        looper.Beats.get(1).Clip = "103-9.wav";
        Downloader downloader = Downloader.getInstance(app);
        downloader.setLooper(looper);
        downloader.download();
        Host.settle(() -> !downloader.isDownloading());
        // The first clip did download, yet getById("103") is null: one clip the server lacks keeps
        // the whole looper out of the model.
        assertTrue(new File(app.getFilesDir(), "103-1.wav").length() > 0);
        assertNull(data.model.loopers.getById("103"));
    }
}
