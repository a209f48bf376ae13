/*
 * Shows the beats of one stored session as a list that can be reordered and edited in place.
 * onCreate finds the session in the shared Data model using the "session_position" extra. Every
 * later change (drag, swipe, undo, a beat added from the picker activity, a time changed in the
 * dialog, deleting the whole session) works on that same session.beats list, calls data.save(),
 * then notifies the adapter, which wraps that list. The beat_position field carries the tapped row
 * from the time click to onDialogPositiveClick, and the play actions hand the session index to
 * MainActivity.
 */
package se.syvaza.tablebeats2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Collections;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistAddBeatDialog;
import se.syvaza.tablebeats2.adapters.TimedBeatsRecycleAdapter;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Session;
import se.syvaza.tablebeats2.fragments.TimePickDialogFragment;
import se.syvaza.tablebeats2.interfaces.DialogListener;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.TableBeats;

public class SessionActivity extends FullscreenActivity implements OnRecyclerItemClick, DialogListener {

    /**
     * Index of this session in data.model.sessions; it is also passed to MainActivity so playback
     * can start from this session.
     */
    private int session_position;
    /**
     * The same object held by the Data model, so edits made here are what data.save() writes out.
     */
    private Session session;

    private Data data;
    private RecyclerView list;
    private TimedBeatsRecycleAdapter adapter;

    /**
     * Row whose time the picker dialog is editing; it is set in onRecyclerItemClick and read in
     * onDialogPositiveClick, because the dialog hands back only its total.
     */
    private int beat_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        list = (RecyclerView) findViewById(R.id.list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The caller's extras must hold this index; the same extras are sent again with the delete
        // broadcast.
        session_position = getIntent().getExtras().getInt("session_position");

        data = Data.getInstance(getApplicationContext());
        session = data.model.sessions.get(session_position);

        getSupportActionBar().setTitle(session.name);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        list.setLayoutManager(manager);

        // The adapter gets session.beats itself, so each change to that list below is followed by
        // the matching notify call.
        adapter = new TimedBeatsRecycleAdapter(session.beats);
        list.setAdapter(adapter);


        //Touch helper
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // Swaps the backing list first so the adapter reads the new order, then saves
                // after every swap so the stored order follows the drag step by step.
                Collections.swap(session.beats, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

                data.save();

                return true;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

                // Shadows the field of the same name; kept final so the undo action can put the
                // beat back at the index it had.
                final int beat_position = viewHolder.getAdapterPosition();
                final Beat beat = session.beats.get(beat_position);

                // The snackbar is built before the removal, but its action runs only if UNDO is
                // tapped while it is shown.
                Snackbar snackbar = Snackbar.make(list, "Beat has been removed", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Puts the same Beat object back at its old index, so its time and other
                        // values return unchanged.
                        session.beats.add(beat_position, beat);
                        data.save();

                        adapter.notifyItemInserted(beat_position);
                        invalidateOptionsMenu();
                    }
                });

                // Removal, save and notify happen at once; undo is a separate reinsert rather than
                // a cancel.
                session.beats.remove(beat_position);
                data.save();

                adapter.notifyItemRemoved(beat_position);
                // Reruns onPrepareOptionsMenu so Play is hidden when the last beat is swiped away.
                invalidateOptionsMenu();

                snackbar.show();
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Replaces the flags given to the constructor, so rows can also be dragged up and
                // down as well as swiped in either direction.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(list);
    }

    public void openAlbumsDialog(View view) {

        // The chosen album and beat come back in onActivityResult under REQUEST_CODE_PICK_BEAT.
        Intent intent = new Intent(getApplicationContext(), PlaylistAddBeatDialog.class);
        startActivityForResult(intent, TableBeats.REQUEST_CODE_PICK_BEAT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        MenuItem item = menu.findItem(R.id.play);

        // Play is offered only while the session holds at least one beat.
        if (session.beats.size() == 0) item.setVisible(false);
        else item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case android.R.id.home:

                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;

            case R.id.play:

                // Starts playback of this session with autostart on; no beat index is passed,
                // unlike a row click.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setAction("play_from_session");
                intent.putExtra("session_position", session_position);
                intent.putExtra("player_autostart", true);
                startActivity(intent);

                result = true;
                break;

            case R.id.delete:

                // Deleting needs a confirming tap on the snackbar action; nothing is removed if it
                // times out.
                Snackbar snackbar = Snackbar.make(list, "Are you sure?", Snackbar.LENGTH_LONG).setAction("DELETE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes by object rather than by index, then saves the shortened session
                        // list.
                        data.model.sessions.remove(session);
                        data.save();

                        Intent intent = new Intent("intent_filter_session_delete");
                        // Forwards the original extras, including session_position, so local
                        // receivers can tell which session was deleted before this screen closes.
                        intent.putExtras(getIntent().getExtras());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        finish();
                    }
                });

                snackbar.show();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == TableBeats.REQUEST_CODE_PICK_BEAT && resultCode == RESULT_OK) {

            // The picker returns two indexes: the looper in data.model.loopers and the beat inside
            // that looper.
            int album_position = intent.getExtras().getInt("album_position");
            int beat_position = intent.getExtras().getInt("beat_position");

            Looper looper = data.model.loopers.get(album_position);
            // copy() keeps a time set in this session from changing the beat stored in the album.
            Beat beat = looper.Beats.get(beat_position).copy();

            // A newly added beat starts with time 30 until it is changed through the time picker.
            beat.time = 30;

            session.beats.add(beat);

            data.save();

            // The beat was appended, so with 3 beats before it the new one sits at index 3, which
            // is size() - 1.
            adapter.notifyItemInserted(session.beats.size() - 1);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onRecyclerItemClick(View view, Bundle extras) {

        switch (view.getId()) {

            default:
                break;

            // The name, cover and tag views share one action: open MainActivity playing from this
            // session, with the adapter's extras plus the session index and autostart.
            case R.id.beat_name:
            case R.id.looper_cover:
            case R.id.looper_tag:

                extras.putInt("session_position", session_position);
                extras.putBoolean("player_autostart", true);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setAction("play_from_session");
                intent.putExtras(extras);
                startActivity(intent);

                break;



            case R.id.time:
                // Reads the row index from the adapter's extras and keeps it in the field for when
                // the dialog returns.
                beat_position = extras.getInt("beat_position");
                Beat beat = session.beats.get(beat_position);

                DialogFragment fragment = TimePickDialogFragment.instance(beat.time);
                fragment.show(getSupportFragmentManager(), "timePicker");
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

        TimePickDialogFragment fragment = (TimePickDialogFragment) dialog;
        // Writes the picker's total to the beat remembered in beat_position, then redraws only
        // that row.
        session.beats.get(beat_position).time = fragment.total;

        data.save();

        adapter.notifyItemChanged(beat_position);
    }

    /**
     * Cancel leaves the beat's time as it was.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
