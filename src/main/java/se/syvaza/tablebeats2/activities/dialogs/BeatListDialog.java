/*
 * Shows the beats of one looper, chosen by the "album_position" extra, as a vertical list, and
 * hands the tapped beat back to the caller as an activity result. The adapter finds this activity
 * through its context as the click listener, so a tap on a beat row reaches onRecyclerItemClick.
 * There the album position is added to the adapter's bundle, which holds only "beat_position", and
 * the dialog finishes with RESULT_OK.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.FullscreenActivity;
import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.adapters.BeatsRecycleAdapter;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;

public class BeatListDialog extends FullscreenActivity implements OnRecyclerItemClick {

    int album_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_list_dialog);

        RecyclerView beats = (RecyclerView) findViewById(R.id.beats);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a caller that leaves out the extra
        // gets the first looper in the model.
        album_position = extras.getInt("album_position");

        Data data = Data.getInstance(getApplicationContext());
        Looper looper = data.model.loopers.get(album_position);
        BeatsRecycleAdapter adapter = new BeatsRecycleAdapter(looper.Beats);

        beats.setLayoutManager(new LinearLayoutManager(this));
        beats.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, Bundle data) {
        switch (view.getId()) {

            case R.id.beat:
                // The album position is kept in the field because the adapter's per-row bundle
                // carries only the beat's index within this looper.
                data.putInt("album_position", album_position);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtras(data);

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
