/*
 * Drives the looper page end to end. One test fetches an album not yet in the library from the
 * stub server, checks the page and its menu, and downloads it. The other plays, picks a beat, adds
 * it to a playlist and deletes an album already in the library, then checks files, model and main
 * screen.
 */
package se.syvaza.tablebeats2.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistListDialog;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.entities.Session;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LooperActivityTest extends AppTest {

    @Test
    public void aLooperNotDownloadedIsFetchedShownAndDownloadedFromTheMenu() throws Exception {
        serve();
        // Album 103 is not in the library, so the page fills only once the fetch answers; settle
        // waits for a non-empty name.
        LooperActivity page = Host.start(new Intent(app, LooperActivity.class).putExtra("album_id", "103"));
        Host.settle(() -> text(page, R.id.name).length() > 0);

        assertEquals("Evening Drift", text(page, R.id.name));
        assertEquals("Sound Lab", text(page, R.id.author));
        assertEquals("2013 • 2 beats", text(page, R.id.year_and_beat_count));
        assertEquals("Low Rim", ((TextView) row(page, R.id.beats, 1).findViewById(R.id.beat_name)).getText().toString());
        // Before the download the toolbar menu holds only the download item.
        assertEquals(Arrays.asList(R.id.download), menu(page));

        select(page, R.id.download);
        // The download is done when 103 shows up in the library; then each clip and the cover must
        // exist with content.
        Host.settle(() -> data.model.loopers.getById("103") != null);
        for (String name : new String[]{"103-1.wav", "103-2.wav", "103.png"}) {
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }
        // Once downloaded, the menu swaps to play and delete, in that order.
        assertEquals(Arrays.asList(R.id.play, R.id.delete), menu(page));
    }

    @Test
    public void aDownloadedLooperPlaysAddsToAPlaylistAndIsDeleted() throws Exception {
        library("101", "102");
        Session session = new Session();
        // The session gets copies of the first beats of 101 and 102, so deleting 102 should leave
        // only 101-1 in it.
        session.beats.addAll(Arrays.asList(album("101").Beats.get(0).copy(), album("102").Beats.get(0).copy()));
        data.model.sessions.add(session);
        // The playlist at index 0 starts empty and receives the beat added below.
        data.model.playlists.add(new Playlist());
        // 102's clips and cover are created as empty files, so the delete below has files to
        // remove.
        for (String name : new String[]{"102-1.wav", "102-2.wav", "102.png"}) new File(app.getFilesDir(), name).createNewFile();
        // ACTION_MAIN falls to the default branch of activate.
        MainActivity main = main(Intent.ACTION_MAIN);
        LooperActivity page = Host.start(new Intent(app, LooperActivity.class).putExtra("album_id", "102"));

        select(page, R.id.play);
        // The play item's intent reaches the running main screen, whose getIntent then reports
        // play_from_library.
        Host.startRecorded();
        assertEquals("play_from_library", main.getIntent().getAction());
        assertEquals("102-1.wav", playingClip());

        // Tapping the name on row 1 plays the second beat, 102-2.
        row(page, R.id.beats, 1).findViewById(R.id.beat_name).performClick();
        Host.startRecorded();
        assertEquals("102-2.wav", playingClip());

        row(page, R.id.beats, 1).findViewById(R.id.add_to_playlist).performClick();
        // The add button starts PlaylistListDialog; row 0 picks the empty playlist and the result
        // goes back to the page, which saves app.json.
        PlaylistListDialog dialog = Host.startRecorded();
        row(dialog, R.id.list, 0).performClick();
        Host.deliverResult(dialog, page);
        JSONObject saved = new JSONObject(json());
        assertEquals("102-2", saved.getJSONArray("playlists").getJSONObject(0).getJSONArray("beats").getJSONObject(0).getString("Id"));

        select(page, R.id.delete);
        // The delete waits for the snackbar's action to be tapped.
        page.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
        // Checks one clip and the cover; the looper, its playlist entry and its session beat must
        // also be gone.
        assertFalse(new File(app.getFilesDir(), "102-1.wav").exists() || new File(app.getFilesDir(), "102.png").exists());
        assertNull(data.model.loopers.getById("102"));
        assertTrue(data.model.playlists.get(0).beats.isEmpty());
        assertEquals("101-1", session.beats.get(0).Id);
        assertEquals(1, session.beats.size());
        // The main screen heard intent_filter_looper_deleted, stopped the deleted beat and shows one cover
        assertNull(playingClip());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.list)).getChildCount());
    }

    private static List<Integer> menu(Activity activity) {
        shadowOf(getMainLooper()).idle();
        // Idling first lets the toolbar menu reflect the latest state; ids come back in menu
        // order.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    private static void select(Activity activity, int id) {
        shadowOf(getMainLooper()).idle();
        // performIdentifierAction returns false when no item with that id runs, which fails the
        // assertion.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        shadowOf(getMainLooper()).idle();
    }
}
