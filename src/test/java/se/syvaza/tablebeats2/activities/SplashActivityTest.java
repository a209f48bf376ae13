/*
 * Checks that SplashActivity moves the old files from the external files folders into the internal
 * files folder on first launch, then opens MainActivity. old() writes a file under an external
 * folder, launch() runs the splash and waits for its timed start of main, and the tests check
 * which files have moved. A failed move is tried again on a later launch, while a finished one is
 * not repeated.
 */
package se.syvaza.tablebeats2.activities;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import se.syvaza.tablebeats2.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void theFirstLaunchMovesTheOldFilesOnceThenOpensMain() throws Exception {
        // A null folder puts app.json at the root of the external files folder; the clip and cover
        // go under Music and Pictures.
        old(null, "app.json", "{\"sessions\":[{\"name\":\"Old\"}]}");
        old(Environment.DIRECTORY_MUSIC, "101-1.wav", "clip");
        old(Environment.DIRECTORY_PICTURES, "101.png", "cover");

        launch();
        for (String name : new String[]{"app.json", "101-1.wav", "101.png"}) {
            assertTrue(name, new File(app.getFilesDir(), name).exists());
        }
        assertEquals("clip", read(new File(app.getFilesDir(), "101-1.wav")));
        assertTrue(read(new File(app.getFilesDir(), "app.json")).contains("Old"));
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "101-1.wav").exists());

        // A file written after the first launch stays in place, so the move happens only once.
        File later = old(Environment.DIRECTORY_MUSIC, "101-2.wav", "clip");
        launch();
        assertTrue(later.exists());
        assertFalse(new File(app.getFilesDir(), "101-2.wav").exists());
    }

    @Test
    public void aMoveThatFailsIsTriedAgainOnTheNextLaunch() throws Exception {
        File app_json = old(null, "app.json", "{}");
        // A directory named app.json in the internal folder blocks the move: the parent delete
        // clears any file of that name, then mkdirs makes app.json/in_the_way.
        File in_the_way = new File(app.getFilesDir(), "app.json/in_the_way");
        in_the_way.getParentFile().delete();
        in_the_way.mkdirs();
        launch();
        assertTrue(app_json.exists());

        // The child goes first because a directory must be empty to delete; with both gone the
        // next launch completes the move.
        in_the_way.delete();
        in_the_way.getParentFile().delete();
        launch();
        assertFalse(app_json.exists());
        assertEquals("{}", read(new File(app.getFilesDir(), "app.json")));
    }

    private File old(String dir, String name, String text) throws Exception {
        File file = new File(app.getExternalFilesDir(dir), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    // Launches the splash, which opens MainActivity 1100 ms later
    private void launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create();
        // At 1099 ms nothing has started; the last millisecond brings the MainActivity intent with
        // ACTION_MAIN.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1099));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, main.getAction());
    }
}
