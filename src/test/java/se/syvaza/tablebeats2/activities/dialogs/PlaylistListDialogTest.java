/*
 * Opens the playlist list from MainActivity's playlist button, creates a playlist through the
 * create dialog, and checks that it is listed and saved under "playlists" in the JSON. A beat is
 * then added to it directly in the model, and picking the row returns its position to main, which
 * switches to playlist mode and plays that beat.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;


import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.utils.Organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistListDialogTest extends AppTest {

    @Test
    public void aPlaylistCreatedFromTheMainScreenIsListedSavedAndPlayed() throws Exception {
        library("101", "102");
        MainActivity main = main(Intent.ACTION_MAIN);
        click(main, R.id.playlist);
        PlaylistListDialog dialog = Host.startRecorded();

        press(dialog, "New");
        PlaylistCreateDialog create = Host.startRecorded();
        ((EditText) create.findViewById(R.id.name)).setText("Evening");
        press(create, "Create");
        Host.deliverResult(create, dialog);
        assertEquals("Evening", ((TextView) row(dialog, R.id.list, 0)).getText().toString());
        JSONObject saved = new JSONObject(json());
        assertEquals("Evening", saved.getJSONArray("playlists").getJSONObject(0).getString("name"));

        // Album 102's beat at index 1 is 102-2, the clip the last check expects to play.
        data.model.playlists.get(0).beats.add(album("102").Beats.get(1));
        row(dialog, R.id.list, 0).performClick();
        // The result carries the row position as playlist_position; the -1 default would show up
        // if the extra were absent.
        assertEquals(0, shadowOf(dialog).getResultIntent().getIntExtra("playlist_position", -1));
        Host.deliverResult(dialog, main);
        assertEquals(Organizer.MODE_PLAYLIST, main.organizer.getMode());
        assertTrue(main.findViewById(R.id.playlist).isSelected());
        assertEquals("102-2.wav", playingClip());
    }
}
