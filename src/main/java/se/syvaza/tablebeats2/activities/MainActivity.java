/*
 * Shows the coverflow and the player controls, and turns each launch intent, button tap, cover tap
 * and dialog result into a call on the shared Organizer singleton. onCreate attaches the two
 * listeners to the Organizer before anything plays. If nothing is organizing yet, it shows a
 * progress fragment, downloads the start kit and starts library play once the looper-saved
 * broadcast arrives; otherwise it activates from the intent. Every path that plays goes through
 * play, which sets the mode, then activates, and keeps any non-null extras so later cover taps in
 * playlist or session mode can reuse them.
 */
package se.syvaza.tablebeats2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.BeatListDialog;
import se.syvaza.tablebeats2.activities.dialogs.LooperDialog;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistListDialog;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.fragments.IndeterminateProgressFragment;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.listeners.MyOrganizerListener;
import se.syvaza.tablebeats2.listeners.MyPlaybackListener;
import se.syvaza.tablebeats2.timers.ShuffleTimer;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.DownloadStartKit;
import se.syvaza.tablebeats2.utils.Organizer;
import se.syvaza.tablebeats2.utils.TableBeats;
import se.syvaza.tablebeats2.views.AscButton;
import se.syvaza.tablebeats2.views.CoverflowLayoutManager;

/*
 * The main screen: the coverflow, the player's controls, and the ways to the other screens. The
 * Organizer plays; the two listeners keep the views in step with it.
 */
public class MainActivity extends FullscreenActivity implements OnRecyclerItemClick {

    public Organizer organizer;
    public MyPlaybackListener playbackListener;
    public MyOrganizerListener organizerListener;
    public RecyclerView recycler;
    public CoverflowLayoutManager manager;

    // The extras of the last activation, which a cover tap in a playlist or session keeps
    private Bundle extras = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recycler = (RecyclerView) findViewById(R.id.list);
        manager = new CoverflowLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(manager);

        // The listeners are attached before activate or sync below, so the first playback and
        // organizer callbacks already reach this activity's views.
        organizer = Organizer.getInstance(getApplicationContext());
        playbackListener = new MyPlaybackListener(this);
        organizerListener = new MyOrganizerListener(this);
        organizer.setCallbackListener(organizerListener);
        organizer.setPlaybackListener(playbackListener);

        if (organizer.isOrganizing()) {
            activate(getIntent());
        } else {
            // No looper yet: fetch the start kit and wait for the first one
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new IndeterminateProgressFragment(), "progress")
                    .commitAllowingStateLoss();
            // Registered before the download begins, so the looper-saved broadcast is not missed
            // however quickly it comes.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(startKitReceiver, new IntentFilter(Data.INTENT_FILTER_LOOPER_SAVED));
            new DownloadStartKit(getApplicationContext()).download();
        }
    }

    private BroadcastReceiver startKitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first, so only the first looper-saved broadcast starts playback.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // Looked up by the same "progress" tag it was added under; the null check covers the
            // case where it is no longer attached.
            Fragment progress = getSupportFragmentManager().findFragmentByTag("progress");
            if (progress != null) {
                getSupportFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
            }
            // Null extras leave the stored extras field as it was.
            play(Organizer.MODE_LIBRARY, null);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the playback listener's settings observer, since the application context's
        // resolver outlives this activity.
        getApplicationContext().getContentResolver().unregisterContentObserver(playbackListener.settingsObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        activate(intent);
    }

    private void activate(Intent intent) {
        // A switch on a null String throws NullPointerException, so a missing action becomes ""
        // and falls to default, as ACTION_MAIN does too.
        String action = intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case TableBeats.INTENT_ACTION_PLAY_FROM_LIBRARY:
                play(Organizer.MODE_LIBRARY, intent.getExtras());
                break;
            case TableBeats.INTENT_ACTION_PLAY_FROM_SESSION:
                play(Organizer.MODE_SESSION, intent.getExtras());
                break;
            case TableBeats.INTENT_ACTION_PLAY_FROM_PLAYLIST:
                play(Organizer.MODE_PLAYLIST, intent.getExtras());
                break;
            default:
                // With no operator yet, library mode is started from scratch; with one, only sync
                // is called and neither mode nor extras change.
                if (organizer.operator == null) {
                    play(Organizer.MODE_LIBRARY, null);
                } else {
                    organizer.sync();
                }
        }
    }

    /**
     * Only non-null extras replace the stored ones, so the library button (null) leaves the last
     * playlist or session extras in place; activate runs after setMode, under the new mode.
     */
    private void play(int mode, Bundle extras) {
        if (extras != null) {
            this.extras = extras;
        }
        organizer.setMode(mode);
        organizer.activate(extras);
    }

    // The controls' android:onClick
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                organizer.start();
                break;
            case R.id.pause:
                organizer.stop();
                break;
            case R.id.next:
                organizer.next();
                break;
            case R.id.prev:
                organizer.prev();
                break;
            case R.id.shuffle:
                // roll steps the button to its next state; the new state is read back and, unless
                // it is SHUFFLE_OFF, passed to the randomizer as its interval.
                playbackListener.shuffleButton.roll();
                int which = playbackListener.shuffleButton.getState();
                if (which == ShuffleTimer.SHUFFLE_OFF) {
                    organizer.randomizer.stop();
                } else {
                    organizer.randomizer.setInterval(which);
                    // start or startPaused is chosen by whether the player is playing at the
                    // moment of the tap.
                    if (organizer.player.isPlaying()) {
                        organizer.randomizer.start();
                    } else {
                        organizer.randomizer.startPaused();
                    }
                }
                break;
            case R.id.asc_button:
                // The three AscButton states map to deactivate, activate(true) for faster and
                // activate(false) for slower.
                playbackListener.ascButton.roll();
                switch (playbackListener.ascButton.getState()) {
                    case AscButton.STATE_OFF:
                        organizer.asc.deactivate();
                        break;
                    case AscButton.STATE_FASTER:
                        organizer.asc.activate(true);
                        break;
                    case AscButton.STATE_SLOWER:
                        organizer.asc.activate(false);
                        break;
                }
                break;
            case R.id.asc_plus:
                organizer.asc.activate(true);
                break;
            case R.id.asc_minus:
                organizer.asc.activate(false);
                break;
            case R.id.asc_interval:
                playbackListener.ascTimeButton.roll();
                int interval = playbackListener.ascTimeButton.getState();
                // A running asc is reset with the new interval; an inactive one only stores it.
                if (organizer.asc.isActive()) {
                    organizer.asc.reset(interval);
                } else {
                    organizer.asc.setInterval(interval);
                }
                break;
            case R.id.library:
                play(Organizer.MODE_LIBRARY, null);
                break;
            case R.id.playlist:
                startActivityForResult(new Intent(this, PlaylistListDialog.class), TableBeats.REQUEST_CODE_PICK_PLAYLIST);
                break;
            case R.id.session:
                startActivity(new Intent(this, SessionListActivity.class));
                break;
            case R.id.clip_name:
                // Needs a current beat; its album_id is turned into the looper's position in the
                // library, which BeatListDialog takes instead of an id.
                Beat beat = organizer.player.getCurrentBeat();
                Intent beats = new Intent(this, BeatListDialog.class);
                beats.putExtra(TableBeats.INTENT_EXTRA_LOOPER_POSITION, Data.getInstance(getApplicationContext()).model.loopers.getAlbumPosition(beat.album_id));
                startActivityForResult(beats, TableBeats.REQUEST_CODE_PICK_BEAT);
                break;
            case R.id.looper_name:
                Intent looper = new Intent(this, LooperActivity.class);
                // LooperActivity takes the looper by its id, here the current beat's album_id.
                looper.putExtra(TableBeats.INTENT_EXTRA_LOOPER_ID, organizer.player.getCurrentBeat().album_id);
                startActivity(looper);
                break;
        }
    }

    // A tap on a cover
    @Override
    public void onRecyclerItemClick(View view, Bundle bundle) {
        // In library mode a tap opens LooperDialog for the tapped looper id, and its pick comes
        // back through onActivityResult as REQUEST_CODE_PICK_BEAT.
        if (organizer.getMode() == Organizer.MODE_LIBRARY) {
            Intent intent = new Intent(this, LooperDialog.class);
            intent.putExtra(TableBeats.INTENT_EXTRA_LOOPER_ID, bundle.getString(TableBeats.INTENT_EXTRA_LOOPER_ID));
            startActivityForResult(intent, TableBeats.REQUEST_CODE_PICK_BEAT);
        } else {
            // Copies the stored extras so the playlist or session they name stays the same; e.g.
            // extras naming playlist position 2 and a tap on cover 4 give playlist 2, beat
            // position 4 and autostart, replayed in the current mode, and play then stores this
            // copy as the new extras.
            Bundle args = new Bundle(extras);
            args.putInt(TableBeats.INTENT_EXTRA_BEAT_POSITION, bundle.getInt(TableBeats.INTENT_EXTRA_COVER_POSITION));
            args.putBoolean(TableBeats.INTENT_EXTRA_PLAYER_AUTOSTART, true);
            play(organizer.getMode(), args);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The result's extras are changed in place to ask the player to start right away.
        Bundle args = intent.getExtras();
        args.putBoolean(TableBeats.INTENT_EXTRA_PLAYER_AUTOSTART, true);

        if (requestCode == TableBeats.REQUEST_CODE_PICK_PLAYLIST) {
            // The args hold the picked playlist position plus whatever extras PlaylistListDialog
            // was started with.
            play(Organizer.MODE_PLAYLIST, args);
        } else if (requestCode == TableBeats.REQUEST_CODE_PICK_BEAT) {
            // BeatListDialog names the looper by its position, LooperDialog by its id
            if (!args.containsKey(TableBeats.INTENT_EXTRA_LOOPER_ID)) {
                // e.g. position 0 becomes the Id of the first looper in the library, and library
                // mode is then activated with these args.
                int position = args.getInt(TableBeats.INTENT_EXTRA_LOOPER_POSITION);
                args.putString(TableBeats.INTENT_EXTRA_LOOPER_ID, Data.getInstance(getApplicationContext()).model.loopers.get(position).Id);
            }
            play(Organizer.MODE_LIBRARY, args);
        }
    }
}
