/*
 * Lists every stored session and is where sessions are created and opened. The adapter wraps
 * data.model.sessions directly, so sessions added here or deleted in SessionActivity appear when
 * onResume refreshes the whole list. A new session is made from the name returned by a dialog
 * activity and saved at once. Tapping a row forwards the adapter's extras to SessionActivity.
 */
package se.syvaza.tablebeats2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistCreateDialog;
import se.syvaza.tablebeats2.adapters.SessionRecycleAdapter;
import se.syvaza.tablebeats2.entities.Session;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.TableBeats;

public class SessionListActivity extends FullscreenActivity implements OnRecyclerItemClick {

    private Data data;
    private SessionRecycleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sessions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        data = Data.getInstance(getApplicationContext());

        // The adapter shares the model's list, so no copy needs to be kept in step.
        adapter = new SessionRecycleAdapter(data.model.sessions);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult and on return from SessionActivity, so sessions added or
        // removed in the shared list are shown.
        adapter.notifyDataSetChanged();
    }

    public void openCreatePlaylistDialog(View view) {

        Intent intent = new Intent(getApplicationContext(), PlaylistCreateDialog.class);
        startActivityForResult(intent, TableBeats.REQUEST_CODE_CREATE_SESSION);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                // another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == TableBeats.REQUEST_CODE_CREATE_SESSION && resultCode == RESULT_OK) {

            // A new session starts with just a name; the list is not notified here because
            // onResume runs next and refreshes it.
            Session session = new Session();
            session.name = intent.getStringExtra("generic_name");

            data.model.sessions.add(session);
            data.save();
        }
    }


    @Override
    public void onRecyclerItemClick(View view, Bundle extras) {

        Intent intent = new Intent(getApplicationContext(), SessionActivity.class);
        // The adapter's extras pass through unchanged, so they must include the "session_position"
        // that SessionActivity reads.
        intent.putExtras(extras);
        startActivity(intent);
    }
}
