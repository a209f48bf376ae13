/*
 * Gives each Robolectric test a reset app, plus helpers that seed the library from the stub
 * catalogue's JSON files, run an HTTP stub server on a free port, start MainActivity with what it
 * asks for, and read state back: the clip the media service loops, the saved app.json, list rows
 * and views found by id or text. row, press and click idle the main looper after acting, so posted
 * UI work is done before assertions.
 */
package se.syvaza.tablebeats2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.services.MediaPlayerService;
import se.syvaza.tablebeats2.utils.Data;
import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app each, the stub catalogue's albums, the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected Data data;
    private HttpServer server;

    @Before
    public void resetApp() throws Exception {
        // Host.reset runs before the application and Data are fetched, so data is a fresh instance
        // rather than the previous test's.
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        data = Data.getInstance(app);
    }

    @After
    public void stopServer() {
        // server is null in tests that never called serve.
        if (server != null) server.stop(0);
        System.clearProperty("tablebeats.server");
    }

    // Points the app at a stub server of its own
    protected void serve() throws Exception {
        // Port 0 lets the OS pick a free port, read back from the bound address.
        server = StubServer.start(0);
        System.setProperty("tablebeats.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // An album of the stub catalogue, as the servers answer it
    protected static Looper album(String id) throws Exception {
        // The path is relative to the working directory of the run.
        String json = new String(Files.readAllBytes(Paths.get("stubs/catalogue/albums/" + id + ".json")), StandardCharsets.UTF_8);
        return Looper.fromJSONObject(new JSONObject(json));
    }

    // Puts albums into the library, as finished downloads leave them
    protected void library(String... ids) throws Exception {
        for (String id : ids) data.model.loopers.add(album(id));
        data.save();
    }

    // Starts MainActivity with the action, and the service it asks for
    protected MainActivity main(String action) throws Exception {
        MainActivity main = Host.start(new Intent(app, MainActivity.class).setAction(action));
        // startRecorded creates the services MainActivity asked for; its return value is dropped
        // in favour of the activity started here.
        Host.startRecorded();
        return main;
    }

    // The clip that MediaPlayerService loops, or null
    protected static String playingClip() throws Exception {
        // Reads the private player field of the running MediaPlayerService and that player's mUri
        // field; the service must have been started, or the lookup gets null and throws.
        Object player = field(Host.services.get(MediaPlayerService.class), "player");
        return player == null ? null : ((Uri) field(player, "mUri")).getLastPathSegment();
    }

    protected static Object field(Object object, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own runtime class, not
        // inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    // The saved app.json
    protected String json() throws Exception {
        return read(new File(app.getFilesDir(), "app.json"));
    }

    protected static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // The row at the position of a list
    protected static View row(Activity activity, int list, int position) {
        shadowOf(getMainLooper()).idle();
        // Idling first lets the RecyclerView lay out; a position with no laid-out holder gives
        // null here and a NullPointerException.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    // Presses the button that shows the text
    protected static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void after(int seconds) {
        // Moves the looper's clock forward, running anything due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
