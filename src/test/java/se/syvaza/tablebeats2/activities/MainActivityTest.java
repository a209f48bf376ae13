/*
 * Drives MainActivity through the player under Robolectric, with a two-album library of beats
 * 101-1 to 101-3 and 102-1 to 102-2, and checks which clip plays, the labels shown and the states
 * of the controls. Each test builds its library and activity through AppTest helpers, clicks views
 * by id and reads the playing clip, while after(n) lets n seconds pass for the tempo, shuffle and
 * interval checks. Some checks reach private fields by reflection, the service's players and
 * LocalBroadcastManager's receiver map, to read the real playback speed and count listeners.
 */
package se.syvaza.tablebeats2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.BeatListDialog;
import se.syvaza.tablebeats2.activities.dialogs.LooperDialog;
import se.syvaza.tablebeats2.adapters.SimpleLibraryCoverflowAdapter;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.listeners.MyPlaybackListener;
import se.syvaza.tablebeats2.services.MediaPlayerService;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.views.AscButton;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void playAndPauseLoopTheBeatAndFollowTheButtons() throws Exception {
        library("101", "102");
        MainActivity main = main(Intent.ACTION_MAIN);

        // Play and pause swap visibility, so only one of the two buttons is shown after each
        // click.
        click(main, R.id.play);
        assertEquals("101-1.wav", playingClip());
        assertEquals("Sunrise Kick", text(main, R.id.clip_name));
        assertEquals("Studio Crew", text(main, R.id.author_name));
        assertEquals("Morning Groove", text(main, R.id.looper_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.play).getVisibility());

        click(main, R.id.pause);
        assertNull(playingClip());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pause).getVisibility());

        Host.activities.get(MainActivity.class).recreate(); // a rotation keeps one volume observer
        // Counting observers on Settings.System's URI after recreate gives 1 only if the old
        // instance's observer is gone when the new one registers its own.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void nextAndPrevWalkTheBeatsOnThroughTheLoopersAndWrap() throws Exception {
        MainActivity main = playing();
        // Receivers for the looper-saved broadcast are counted before the walk, so the last check
        // can show that moving across loopers adds none.
        int receivers = receivers(Data.INTENT_FILTER_LOOPER_SAVED);
        // Each row holds a button, the expected clip id, the beat name and the looper name. Five
        // nexts run from 101-1 past the last beat 102-2 and wrap to 101-1, and the prevs wrap the
        // other way to 102-2 and then down to 101-3.
        String[][] steps = {
                {"next", "101-2", "Coffee Snare", "Morning Groove"},
                {"next", "101-3", "Early Hats", "Morning Groove"},
                {"next", "102-1", "Street Bass", "City Pulse"},
                {"next", "102-2", "Night Clap", "City Pulse"},
                {"next", "101-1", "Sunrise Kick", "Morning Groove"},
                {"prev", "102-2", "Night Clap", "City Pulse"},
                {"prev", "102-1", "Street Bass", "City Pulse"},
                {"prev", "101-3", "Early Hats", "Morning Groove"}};
        for (String[] step : steps) {
            click(main, step[0].equals("next") ? R.id.next : R.id.prev);
            assertEquals(step[1] + ".wav", playingClip());
            assertEquals(step[2], text(main, R.id.clip_name));
            assertEquals(step[3], text(main, R.id.looper_name));
        }
        assertEquals(receivers, receivers(Data.INTENT_FILTER_LOOPER_SAVED)); // old coverflows stop listening
    }

    @Test
    public void tempoSetsTheLoopSpeedAndVolumeTheMusicStream() throws Exception {
        MainActivity main = playing();
        ((SeekBar) main.findViewById(R.id.tempo)).setProgress(70);
        // The main looper is idled so posted work has run before speed() reads the player;
        // progress 70 gives 1.2, which fits 0.5 + 70 / 100.
        shadowOf(getMainLooper()).idle();
        assertEquals(1.2f, speed(), 0);

        ((SeekBar) main.findViewById(R.id.volume)).setProgress(3);
        // The volume bar's progress is expected as the music stream's volume index unchanged.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ascStepsTheTempoOncePerIntervalInItsDirection() throws Exception {
        MainActivity main = playing();
        MyPlaybackListener views = main.playbackListener;
        SeekBar tempo = (SeekBar) main.findViewById(R.id.tempo);

        // A tap turns asc on in the faster direction. Each steps call then shows one step per
        // interval, e.g. 50 to 51 after 15 s, which makes speed 0.5 + 51 / 100 = 1.01.
        click(main, R.id.asc_button);
        assertEquals(AscButton.STATE_FASTER, views.ascButton.getState());
        assertTrue(main.organizer.asc.isRunning());
        assertEquals(1, views.ascTimeButton.getState()); // 15 s
        assertEquals(R.drawable.pitch_plus_on, image(main, R.id.asc_plus));
        steps(tempo, 15, 50, 51);
        assertEquals(1.01f, speed(), 0);

        // Each interval tap raises the state by one, and the steps calls show state 2 as 30 s and
        // state 3 as 45 s.
        click(main, R.id.asc_interval);
        assertEquals(2, views.ascTimeButton.getState());
        steps(tempo, 30, 51, 52);
        click(main, R.id.asc_interval);
        assertEquals(3, views.ascTimeButton.getState());

        // asc_minus turns the direction to slower but keeps the 45 s interval, so the next step
        // goes from 52 down to 51, and the plus and minus icons swap drawables.
        click(main, R.id.asc_minus);
        assertEquals(AscButton.STATE_SLOWER, views.ascButton.getState());
        assertEquals(3, views.ascTimeButton.getState());
        assertEquals(R.drawable.pitch_minus_on, image(main, R.id.asc_minus));
        assertEquals(R.drawable.pitch_plus_off, image(main, R.id.asc_plus));
        steps(tempo, 45, 52, 51);

        // A second tap on the asc button stops it; a full interval later the progress is still 51,
        // so no step was left pending.
        click(main, R.id.asc_button);
        assertEquals(AscButton.STATE_OFF, views.ascButton.getState());
        assertFalse(main.organizer.asc.isRunning());
        assertEquals(R.drawable.pitch_minus_off, image(main, R.id.asc_minus));
        after(45);
        assertEquals(51, tempo.getProgress());
    }

    @Test
    public void shuffleJumpsToARandomBeatEachTickAndPrevWalksBack() throws Exception {
        MainActivity main = playing();
        // Each shuffle tap moves the state on: 1, 2, then 3 and 0 further down. In state 2 the
        // beat changes at 600 s and not at 599.
        click(main, R.id.shuffle);
        assertEquals(1, main.playbackListener.shuffleButton.getState());
        click(main, R.id.shuffle);
        assertEquals(2, main.playbackListener.shuffleButton.getState());

        String first = playingClip();
        after(599);
        assertEquals(first, playingClip());
        after(1);
        String second = playingClip();
        assertNotEquals(first, second);
        // After a jump, the coverflow adapter must place the new beat's looper at that looper's
        // index in the library, and the name label follows the player's current beat.
        Looper looper = data.model.loopers.getById(main.organizer.player.getCurrentBeat().album_id);
        assertEquals(data.model.loopers.indexOf(looper), ((SimpleLibraryCoverflowAdapter) main.recycler.getAdapter()).getAdapterPosition(looper));
        // Each jump adds one entry to histories, and prev walks back through them, second beat
        // first, then the first.
        assertEquals(1, main.organizer.randomizer.histories.size());
        assertEquals(main.organizer.player.getCurrentBeat().Name, text(main, R.id.clip_name));
        after(600);
        assertNotEquals(second, playingClip());
        assertEquals(2, main.organizer.randomizer.histories.size());

        click(main, R.id.prev);
        assertEquals(second, playingClip());
        click(main, R.id.prev);
        assertEquals(first, playingClip());

        // Two more taps reach state 3 and then 0; in state 0, 900 s pass with no change, so
        // shuffle is off.
        for (int state : new int[]{3, 0}) {
            click(main, R.id.shuffle);
            assertEquals(state, main.playbackListener.shuffleButton.getState());
        }
        after(900);
        assertEquals(first, playingClip());
    }

    @Test
    public void aCoverTapAndTheClipNamePickABeatToPlay() throws Exception {
        library("101", "102");
        MainActivity main = main(Intent.ACTION_MAIN);
        // Coverflow row 1 opens LooperDialog for album 102; its row 1 is the second beat, so the
        // result delivered to main plays 102-2.
        row(main, R.id.list, 1).performClick();
        LooperDialog looper = Host.startRecorded();
        assertEquals("102", looper.getIntent().getStringExtra("album_id"));
        row(looper, R.id.beats, 1).findViewById(R.id.beat_name).performClick();
        Host.deliverResult(looper, main);
        assertEquals("102-2.wav", playingClip());
        assertEquals("Night Clap", text(main, R.id.clip_name));

        // The clip name opens BeatListDialog, and its row 0, returned to main, plays 102-1.
        click(main, R.id.clip_name);
        BeatListDialog beats = Host.startRecorded();
        row(beats, R.id.beats, 0).performClick();
        Host.deliverResult(beats, main);
        assertEquals("102-1.wav", playingClip());
    }

    /**
     * Setup for tests that need audio already running: the two-album library, a launched
     * MainActivity and one play click.
     */
    private MainActivity playing() throws Exception {
        library("101", "102");
        MainActivity main = main(Intent.ACTION_MAIN);
        click(main, R.id.play);
        return main;
    }

    // The tempo stays until the seconds are up, then takes one step
    private static void steps(SeekBar tempo, int seconds, int from, int to) {
        after(seconds - 1);
        assertEquals(from, tempo.getProgress());
        after(1);
        assertEquals(to, tempo.getProgress());
    }

    private int receivers(String action) throws Exception {
        // Reads LocalBroadcastManager's private mActions map and returns how many receivers the
        // action has, or 0 when it has no entry.
        List<?> receivers = (List<?>) ((Map<?, ?>) field(LocalBroadcastManager.getInstance(app), "mActions")).get(action);
        return receivers == null ? 0 : receivers.size();
    }

    private static float speed() throws Exception {
        // Goes from the service's private player object to its mCurrentPlayer, so the speed
        // checked is the one the MediaPlayer was given, not the seek bar value.
        Object loop = field(Host.services.get(MediaPlayerService.class), "player");
        return ((MediaPlayer) field(loop, "mCurrentPlayer")).getPlaybackParams().getSpeed();
    }

    private static int image(Activity activity, int id) {
        // Returns the resource id an ImageButton's drawable came from, through Robolectric's
        // shadow, to tell the on and off icons apart.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
