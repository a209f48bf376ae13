/*
 * Lets the app run under Robolectric as on a device. reset drops the app's singletons so each run
 * starts fresh; start builds an activity or hands a running singleTop one its new intent;
 * startRecorded replays the services and activities the app asked to start; settle repeats that
 * while background threads finish. The two maps keep the live service per class and the latest
 * controller per activity class, and are shared across calls until reset clears them.
 */
package se.syvaza.tablebeats2;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.Downloader;
import se.syvaza.tablebeats2.utils.MySingleton;
import se.syvaza.tablebeats2.utils.Organizer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, for the tests and AppStart: it resets the app's
 * singletons, lets MediaPlayer open the clips, starts the activities and services the app asks for
 * and runs the main looper.
 */
public class Host {

    public static final Map<Class<?>, ActivityController<?>> activities = new HashMap<>();
    public static final Map<Class<?>, Service> services = new HashMap<>();

    public static void reset() throws Exception {
        // The old request queue is stopped before its singleton is dropped, since getInstance
        // after the reset would build a new queue instead.
        if (field(MySingleton.class, "instance").get(null) != null) {
            MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        }
        for (Class<?> type : new Class<?>[]{Data.class, Downloader.class, MySingleton.class, Organizer.class}) {
            field(type, "instance").set(null, null);
        }
        // Dropping LocalBroadcastManager's instance also drops the receivers registered during an
        // earlier run.
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
        activities.clear();
        services.clear();
        // Every data source is given a 500 ms duration and no preparation delay, so setDataSource
        // on any clip succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // Starts what the app asked to start
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startRecorded() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity last = null;
        Intent intent;
        // Services are drained before activities; each service class is created once and then gets
        // every later start intent through onStartCommand, with start id 1.
        while ((intent = app.getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type, intent).create().get());
            }
            services.get(type).onStartCommand(intent, 0, 1);
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            last = start(intent);
        }
        shadowOf(getMainLooper()).idle();
        // Returns the last activity started in this pass, or null if none was asked for.
        return (T) last;
    }

    // Starts an activity as Android would; a running singleTop activity gets the intent anew
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<?> running = activities.get(type);
        // The launch mode is read from the manifest entry of the intent's component.
        boolean singleTop = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (singleTop && running != null && !running.get().isFinishing()) {
            running.newIntent(intent);
        } else {
            running = Robolectric.buildActivity(type, intent).setup();
            // The new controller replaces any earlier one for the same class.
            activities.put(type, running);
        }
        shadowOf(getMainLooper()).idle();
        return (T) running.get();
    }

    // Hands a finished activity's result to the activity that started it for one
    public static void deliverResult(Activity finished, Activity caller) {
        // The finished activity's own starting intent tells the caller which of its requests the
        // result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    // Runs the main looper until done, while the app's background threads work
    public static void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            startRecorded();
            // done is checked after each pass of startRecorded, so a condition met by a newly
            // started activity ends the loop at once.
            if (done.getAsBoolean()) return;
            // The deadline is 20 s of wall-clock time; the 20 ms sleep gives background threads
            // time between passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
