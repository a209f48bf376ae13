/*
 * Runs the real launch path under Robolectric: the splash activity, then what it started, then
 * waits until the progress fragment is gone and two more seconds have passed, and prints the
 * library and three labels of the main screen.
 */
package se.syvaza.tablebeats2;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.activities.SplashActivity;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.utils.Data;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from its launcher activity, under Robolectric, and prints what
 * the main screen shows once the start kit is in. Not a test: tools/start.sh runs it against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock 1.1 s, so work the splash posted with a delay of up to
        // that long runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));

        final MainActivity main = Host.startRecorded();
        // startKitReceiver removes the "progress" fragment when the first looper is saved, so its
        // absence means the start kit is in.
        Host.settle(() -> main.getSupportFragmentManager().findFragmentByTag("progress") == null);
        // quiet is fixed once; settle keeps starting recorded services and activities until two
        // wall-clock seconds have passed.
        long quiet = System.currentTimeMillis() + 2000;
        Host.settle(() -> System.currentTimeMillis() > quiet);

        StringBuilder library = new StringBuilder();
        for (Looper looper : Data.getInstance(RuntimeEnvironment.getApplication()).model.loopers) {
            library.append("\n  ").append(looper.Name).append(" by ").append(looper.Author)
                    .append(" (").append(looper.Beats.size()).append(" beats)");
        }
        System.out.println("Library:" + library);
        System.out.println("Looper: " + ((TextView) main.findViewById(R.id.looper_name)).getText());
        System.out.println("Author: " + ((TextView) main.findViewById(R.id.author_name)).getText());
        System.out.println("Clip: " + ((TextView) main.findViewById(R.id.clip_name)).getText());
    }
}
