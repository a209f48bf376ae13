/*
 * Starts MediaPlayerService, plays a clip through an ACTION_PLAY local broadcast, then sends the
 * player_stop command and checks that nothing plays and that both of the loop's MediaPlayers were
 * released. The loop object is read from the service's private player field before the stop, so
 * its players can still be checked afterwards.
 */
package se.syvaza.tablebeats2.services;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;

public class MediaPlayerServiceTest extends AppTest {

    @Test
    public void theStopCommandStopsTheLoopAndReleasesItsPlayers() throws Exception {
        app.startService(new Intent(app, MediaPlayerService.class));
        Host.startRecorded();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MediaPlayerService.ACTION_PLAY)
                .putExtra("album_name", "Morning Groove").putExtra("clip_title", "Sunrise Kick").putExtra("clip", "101-1.wav"));
        Host.startRecorded();
        assertEquals("101-1.wav", playingClip());
        Object loop = field(Host.services.get(MediaPlayerService.class), "player");

        app.startService(new Intent(app, MediaPlayerService.class).setAction("player_stop"));
        Host.startRecorded();

        assertNull(playingClip());
        // END is the shadow state a released player reaches, checked for the current and the next
        // player.
        for (String name : new String[]{"mCurrentPlayer", "mNextPlayer"}) {
            assertEquals(name, END, ((ShadowMediaPlayer) Shadow.extract((MediaPlayer) field(loop, name))).getState());
        }
    }
}
