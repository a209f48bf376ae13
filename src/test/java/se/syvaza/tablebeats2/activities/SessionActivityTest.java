/*
 * Tests the sessions screens: listing and creating sessions, adding beats to one, setting each
 * beat's minutes, swiping a beat out and putting it back, playing a session in MainActivity and
 * deleting it. Sessions are put straight into data.model by session() and saved, while the screens
 * are driven by taps, menu clicks and dialog results passed on with Host.deliverResult. json()
 * checks that each edit reaches the saved data, and the main looper is idled after taps so posted
 * work has run before the model is read.
 */
package se.syvaza.tablebeats2.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistAddBeatDialog;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistCreateDialog;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Session;
import se.syvaza.tablebeats2.utils.Organizer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionActivityTest extends AppTest {

    @Test
    public void theListShowsAndCreatesSessionsAndOpensOne() throws Exception {
        session("Warmup");
        SessionListActivity list = Host.start(new Intent(app, SessionListActivity.class));
        assertEquals("Warmup", rowText(list, 0, android.R.id.text1));

        press(list, "New");
        // The list is paused while the create dialog is on top and resumed after the result,
        // before the new session is looked for at index 1.
        ActivityController<?> paused = Host.activities.get(SessionListActivity.class).pause();
        PlaylistCreateDialog create = Host.startRecorded();
        ((EditText) create.findViewById(R.id.name)).setText("Evening");
        press(create, "Create");
        Host.deliverResult(create, list);
        paused.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("Evening", data.model.sessions.get(1).name);
        assertTrue(json().contains("Evening"));

        // Tapping the new row opens SessionActivity with the session's name as its action bar
        // title.
        tap(row(list, R.id.list, 1));
        SessionActivity session = Host.startRecorded();
        assertEquals("Evening", session.getSupportActionBar().getTitle());
    }

    @Test
    public void beatsAreAddedTimedSwipedOutAndPutBack() throws Exception {
        library("101", "102");
        session("Warmup");
        SessionActivity session = Host.start(new Intent(app, SessionActivity.class).putExtra("session_position", 0));

        // A beat added through the dialog starts with a time of 30 seconds.
        addNightClap(session, false);
        Beat beat = data.model.sessions.get(0).beats.get(0);
        assertEquals("Night Clap", beat.Name);
        assertEquals(30, beat.time);

        // Two minutes are stored as 120 seconds, saved and shown on the row as "2 min".
        setMinutes(session, 0, 2);
        assertEquals(120, beat.time);
        assertTrue(json().contains("\"time\":120"));
        assertEquals("2 min", rowText(session, 0, R.id.time));

        addNightClap(session, true); // the same beat again, through a rotation, keeps its own time
        // Five minutes on row 1 set only that entry to 300 while the first keeps 120, so the two
        // entries are separate objects although both are Night Clap.
        setMinutes(session, 1, 5);
        assertEquals("Night Clap", data.model.sessions.get(0).beats.get(1).Name);
        assertEquals(120, beat.time);
        assertEquals(300, data.model.sessions.get(0).beats.get(1).time);
        assertTrue(json().contains("\"time\":120"));

        RecyclerView beats = session.findViewById(R.id.list);
        // The swipe helper is the list's first item decoration; its callback is fired directly as
        // a left swipe on row 0, which drops that beat from the session.
        ItemTouchHelper helper = (ItemTouchHelper) beats.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) field(helper, "mCallback")).onSwiped(beats.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, data.model.sessions.get(0).beats.size());
        // The snackbar action puts the removed beat back at index 0 as the same object, and the
        // save holds it again.
        click(session, android.support.design.R.id.snackbar_action);
        assertEquals(beat, data.model.sessions.get(0).beats.get(0));
        assertTrue(json().contains("Night Clap"));
    }

    @Test
    public void aSessionPlaysFromTheMenuOrATappedBeatAndIsDeleted() throws Exception {
        library("101", "102");
        // session() takes a name, then pairs of beat id and seconds; Groove, at position 1, holds
        // 102-1 for 60 s and 102-2 for 120 s.
        session("Warmup", "101-1", 60);
        session("Groove", "102-1", 60, "102-2", 120);
        MainActivity main = main(Intent.ACTION_MAIN);
        SessionActivity session = Host.start(new Intent(app, SessionActivity.class).putExtra("session_position", 1));

        // Play in the menu starts MainActivity on the session's first beat, and startRecorded
        // takes that started activity.
        shadowOf(session).clickMenuItem(R.id.play);
        Host.startRecorded();
        assertEquals("102-1.wav", playingClip());
        assertEquals("Street Bass", text(main, R.id.clip_name));

        // Tapping the name on row 1 plays that beat instead, and main's list row 0 then goes back
        // to 102-1.
        tap(rowView(session, 1, R.id.beat_name));
        Host.startRecorded();
        assertEquals("102-2.wav", playingClip());
        assertEquals("Night Clap", text(main, R.id.clip_name));
        row(main, R.id.list, 0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("102-1.wav", playingClip());

        // After the delete, the snackbar action leaves only Warmup in the model, the activity
        // finishes, playback stops and main returns to library mode.
        shadowOf(session).clickMenuItem(R.id.delete);
        shadowOf(getMainLooper()).idle();
        click(session, android.support.design.R.id.snackbar_action);
        assertEquals(1, data.model.sessions.size());
        assertEquals("Warmup", data.model.sessions.get(0).name);
        assertTrue(session.isFinishing());
        assertNull(playingClip());
        assertEquals(Organizer.MODE_LIBRARY, main.organizer.getMode());
    }

    @Test
    public void aSessionMovesOnWhenABeatsTimeIsUp() throws Exception {
        library("101", "102");
        session("Groove", "102-1", 60, "101-3", 120);
        MainActivity main = main(Intent.ACTION_MAIN);
        // Starts MainActivity with the play_from_session action, session 0 and autostart, so the
        // first beat plays with no click.
        Host.start(new Intent(app, MainActivity.class).setAction("play_from_session")
                .putExtra("session_position", 0).putExtra("player_autostart", true));
        assertEquals("102-1.wav", playingClip());

        // Each beat plays for exactly its time: 102-1 still plays at 59 s and gives way at 60, and
        // 101-3, the last beat, ends playback at 120 s.
        after(59);
        assertEquals("102-1.wav", playingClip());
        after(1);
        assertEquals("101-3.wav", playingClip());
        assertEquals("Early Hats", text(main, R.id.clip_name));
        after(119);
        assertEquals("101-3.wav", playingClip());
        after(1);
        assertNull(playingClip());
    }

    /**
     * Builds a session from a name and id/seconds pairs, looking each beat up by id in the whole
     * library and setting the time on its copy(); the pairs must come in twos and the seconds must
     * be Integers, or the index or the casts fail.
     */
    private void session(String name, Object... beatsAndTimes) {
        Session session = new Session();
        session.name = name;
        for (int i = 0; i < beatsAndTimes.length; i += 2) {
            Beat beat = data.model.getAllBeats().getById((String) beatsAndTimes[i]).copy();
            beat.time = (Integer) beatsAndTimes[i + 1];
            session.beats.add(beat);
        }
        data.model.sessions.add(session);
        data.save();
    }

    private static void addNightClap(SessionActivity session, boolean rotate) throws Exception {
        // Opens the add-beat dialog, picks City Pulse and then its second beat, Night Clap, and
        // hands the result back to the session. With rotate, the dialog is recreated between the
        // two taps and must still hold exactly one fragment.
        press(session, "Add beat");
        PlaylistAddBeatDialog add = Host.startRecorded();
        tap(row(add, R.id.list, 1)); // City Pulse
        if (rotate) {
            add = (PlaylistAddBeatDialog) Host.activities.get(PlaylistAddBeatDialog.class).recreate().get();
            assertEquals(1, add.getSupportFragmentManager().getFragments().size());
        }
        tap(row(add, R.id.list, 1)); // its second beat
        Host.deliverResult(add, session);
    }

    private static void setMinutes(SessionActivity session, int position, int minutes) {
        // Taps the row's time, sets the minutes picker on the newest AlertDialog and confirms with
        // its positive button.
        tap(rowView(session, position, R.id.time));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.minutes)).setValue(minutes);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void tap(View view) {
        // Idling after the click runs anything the click posted before the caller checks.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View rowView(Activity activity, int position, int id) {
        // Finds a view by id inside the given row of the activity's list.
        return row(activity, R.id.list, position).findViewById(id);
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) rowView(activity, position, id)).getText().toString();
    }
}
