/*
 * Checks that a ShuffleTimer sends one shuffle-tick local broadcast when its interval is up, for
 * each interval setting and for the default. One receiver counts ticks in a single field for the
 * whole test, so each expected count includes the ticks of earlier timers.
 */
package se.syvaza.tablebeats2.timers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.time.Duration;

import se.syvaza.tablebeats2.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShuffleTimerTest extends AppTest {

    private int ticks;

    @Test
    public void eachIntervalTicksOnceItsMinutesAreUp() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks++;
            }
        }, new IntentFilter(ShuffleTimer.INTENT_SHUFFLE_TICK));
        // Each pass treats which as a count of five-minute steps, so which 2 waits 600 s, and
        // expects no new tick one second early and exactly one on time.
        for (int which = ShuffleTimer.SHUFFLE_5; which <= ShuffleTimer.SHUFFLE_15; which++) {
            ShuffleTimer timer = new ShuffleTimer(app);
            timer.setInterval(which);
            timer.start();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300 * which - 1));
            assertEquals(which - 1, ticks);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(which, ticks);
            // Cancelling keeps this timer from ticking during later passes and throwing off the
            // shared count.
            timer.cancel();
        }
        ShuffleTimer timer = new ShuffleTimer(app); // no interval set: 15 minutes
        timer.start();
        // With no interval set, the tick comes at 900 s, fifteen minutes, and not at 899.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(899));
        assertEquals(3, ticks);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ticks);
    }
}
