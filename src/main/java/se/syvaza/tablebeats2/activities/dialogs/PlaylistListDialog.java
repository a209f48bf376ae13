/*
 * Shows every saved playlist by name from the shared Data model and finishes with the tapped one's
 * position on top of the caller's own extras. A new playlist is named in PlaylistCreateDialog; its
 * result adds the playlist, saves the model and inserts one row, so the list stays open for a
 * pick.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.FullscreenActivity;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.TableBeats;

/*
 * Lists the playlists and hands the tapped one's position back to the caller, together with the
 * extras it was started with. A new playlist is named through PlaylistCreateDialog.
 */
public class PlaylistListDialog extends FullscreenActivity {

    private Data data;
    private PlaylistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Playlists");

        data = Data.getInstance(getApplicationContext());

        // The adapter reads data.model.playlists directly on each bind and count, so it holds no
        // copy to keep in step.
        adapter = new PlaylistAdapter();
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
    }

    public void openCreatePlaylistDialog(View view) {
        Intent intent = new Intent(getApplicationContext(), PlaylistCreateDialog.class);
        startActivityForResult(intent, TableBeats.REQUEST_CODE_CREATE_PLAYLIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and cancelled results are ignored.
        if (requestCode == TableBeats.REQUEST_CODE_CREATE_PLAYLIST && resultCode == RESULT_OK) {
            Playlist playlist = new Playlist();
            playlist.name = intent.getStringExtra(TableBeats.INTENT_EXTRA_GENERIC_NAME);

            data.model.playlists.add(playlist);
            data.save();

            // After the add the new playlist is last, so with three playlists before it, it lands
            // at index 3 and only that row is inserted.
            adapter.notifyItemInserted(data.model.playlists.size() - 1);
        }
    }

    private void pick(int position) {
        Intent intent = new Intent();
        // The starting intent's extras are copied first, so the caller gets back what it sent
        // alongside the position; a sent playlist position would be overwritten by the picked one.
        intent.putExtras(getIntent());
        intent.putExtra(TableBeats.INTENT_EXTRA_PLAYLIST_POSITION, position);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The base ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
            // text row.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((TextView) holder.itemView).setText(data.model.playlists.get(position).name);
            // The listener is replaced on every bind and captures the position bound at that time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.model.playlists.size();
        }
    }
}
