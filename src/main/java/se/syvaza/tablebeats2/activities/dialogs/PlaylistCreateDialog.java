/*
 * Returns whatever name was typed to the activity that started it, as an extra of an OK result,
 * and then closes.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.FullscreenActivity;
import se.syvaza.tablebeats2.utils.TableBeats;

/*
 * Asks for a name and hands it back to the caller, which creates the playlist or session.
 */
public class PlaylistCreateDialog extends FullscreenActivity {

    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_create);

        name = (EditText) findViewById(R.id.name);
    }

    public void create(View view) {
        Intent intent = new Intent();
        // The text is sent as typed; an empty field gives an empty name.
        intent.putExtra(TableBeats.INTENT_EXTRA_GENERIC_NAME, name.getText().toString());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
