/*
 * Coordinates beat playback across library, playlist and session modes as a process-wide singleton
 * holding the current mode, a Player and a mode-specific Operator. activate() builds a fresh
 * Operator for the current mode; the Operator replaces the Player with one loaded from the model
 * and builds the cover-flow adapter, and the listener then gets that adapter through
 * onModeActivated. next() and prev() either step the Player directly or hand off to the Operator
 * when shuffle is on or the Player cannot step further. Asc and Randomizer wrap the tempo and
 * shuffle timers, and shuffle ticks arrive as local broadcasts that call next(). Local broadcasts
 * about saved or deleted loopers, playlists and sessions are forwarded to whichever Operator is
 * current.
 */
package se.syvaza.tablebeats2.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Random;

import se.syvaza.tablebeats2.adapters.SimpleBeatsCoverflowAdapter;
import se.syvaza.tablebeats2.adapters.SimpleCoverflowAdapter;
import se.syvaza.tablebeats2.adapters.SimpleLibraryCoverflowAdapter;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Histories;
import se.syvaza.tablebeats2.entities.History;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.interfaces.OrganizerCallbacks;
import se.syvaza.tablebeats2.interfaces.PlayerPlayback;
import se.syvaza.tablebeats2.services.MediaPlayerService;
import se.syvaza.tablebeats2.timers.AscTimer;
import se.syvaza.tablebeats2.timers.ShuffleTimer;
import se.syvaza.tablebeats2.utils.players.SessionPlayer;

/**
 * The inner classes read and reassign the player, adapter and operator fields directly, so after
 * any Operator call the player field may hold a different Player object than before.
 */
public class Organizer {

    private static String TAG = "Organizer";

    /**
     * Stored in mode and chosen between in activate(); only MODE_LIBRARY turns scrolling off in
     * scrollEnabled().
     */
    public static final int MODE_LIBRARY = 0;
    public static final int MODE_PLAYLIST = 1;
    public static final int MODE_SESSION = 2;

    /**
     * The instance keeps the Context passed to the first getInstance call for as long as the
     * process lives.
     */
    @SuppressLint("StaticFieldLeak")
    public static Organizer instance = null;

    /**
     * setMode only records this value; it takes effect on playback when activate() picks the
     * Operator from it.
     */
    private int mode;
    private Data data;
    private Context context;
    private OrganizerCallbacks listener = null;
    private Loopers loopers;
    private PlayerPlayback playbackListener = null;

    /**
     * Null until the first activate(). The broadcast receiver and sync() check for null, while
     * next() and prev() call it directly, so activate() must run before them.
     */
    public Operator operator;
    public Randomizer randomizer;
    public Asc asc;
    /**
     * Replaced by every Operator.activate, and set to null by Library when the last looper is
     * deleted; activate() rebuilds it in that case.
     */
    public Player player;

    /**
     * Built by the Operators for the cover-flow view and handed to the listener through
     * onModeActivated.
     */
    private SimpleCoverflowAdapter adapter = null;

    /**
     * Synchronized so concurrent first calls build a single Organizer; the context argument of any
     * later call is ignored.
     */
    public static synchronized Organizer getInstance(Context context) {
        if (instance == null) {
            instance = new Organizer(context);
        }
        return instance;
    }

    private Organizer(Context context) {
        // Assigned before anything else because the Randomizer field initializer passes context to
        // ShuffleTimer.
        this.context = context;
        data = Data.getInstance(context);
        loopers = data.model.loopers;
        player = new Player(context);
        asc = new Asc();
        randomizer = new Randomizer();

        Intent grooveService = new Intent(context, MediaPlayerService.class);
        // The media service is started once, when the singleton is first built.
        context.startService(grooveService);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_looper_deleted");
        filter.addAction("intent_filter_looper_saved");
        filter.addAction("intent_filter_playlist_deleted");
        filter.addAction("intent_filter_playlist_saved");
        filter.addAction("intent_filter_session_delete");
        filter.addAction("intent_filter_session_saved");

        // This receiver stays registered for as long as the singleton lives and forwards each of
        // the six actions to the current Operator.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    // Don't call this when you mean activate()
    public void sync() {
        // Re-announces the mode, pushes the existing adapter and re-syncs the existing Player; no
        // new Operator or Player is built, unlike activate().
        if (listener != null) {
            listener.onModeSelected(mode);
        }

        if (operator != null) {
            operator.refreshAdapter();
        }

        if (player != null) {
            player.sync();
        }
    }

    public void setMode(int mode) {
        // Only records and announces the mode; activate() has to follow to switch Operator, Player
        // and adapter.
        this.mode = mode;
        if (listener != null) {
            listener.onModeSelected(mode);
        }
    }

    public int getMode() {
        return this.mode;
    }

    public boolean scrollEnabled() {
        return mode != MODE_LIBRARY;
    }

    public void setCallbackListener(OrganizerCallbacks listener) {
        this.listener = listener;
    }

    public void setPlaybackListener(PlayerPlayback listener) {
        // Kept so that each Operator can attach the same listener to the new Player it creates.
        this.playbackListener = listener;
        if (player != null) {
            player.setPlaybackListener(listener);
        }
    }

    public void activate(Bundle args) {
        // Stays false when args is null or lacks "player_autostart".
        boolean auto_play = false;

        if (args != null) {
            auto_play = args.getBoolean("player_autostart", false);
        }

        // The Player can be null after Library handles deletion of the last looper.
        if (player == null) {
            player = new Player(context);
        }

        if (player.isPlaying()) {
            player.stop();
        }

        // A mode value outside the three constants matches no case, leaving the previous operator
        // and adapter in place.
        switch (mode) {
            case MODE_LIBRARY:
                operator = new Library();
                operator.activate(args);
                break;
            case MODE_PLAYLIST:
                operator = new Playlist();
                operator.activate(args);
                break;
            case MODE_SESSION:
                operator = new Session();
                operator.activate(args);
                break;
        }

        // operator has now reset the player and created a new one.
        if (auto_play) {
            player.start();
        } else {
            player.sync();
        }

        // The adapter was just rebuilt by the chosen Operator's activate.
        if (listener != null) {
            listener.onModeActivated(adapter);
        }

        // Needed because the Operator replaced the Player: reactivate binds the Asc timer to the
        // new Player and restarts or pauses it by that Player's playing state.
        if (asc.isActive()) {
            asc.reactivate();
        }
    }

    public void start() {
        // Only paused timers are resumed, so an Asc or shuffle that was cancelled stays off.
        if (asc.isPaused()) {
            asc.start();
        }

        if (randomizer.isPaused()) {
            randomizer.start();
        }

        player.start();
    }

    public void stop() {
        // Pauses rather than cancels, so start() can resume both timers where they were.
        if (asc.isRunning()) {
            asc.pause();
        }

        if (randomizer.isRunning()) {
            randomizer.pause();
        }

        player.stop();
    }

    public void next() {
        // If we have asc active and a song is playing, we skipped before asc! Throw the timer reset!
        if (asc.isRunning()) {
            asc.timer.reset();
            player.resetTempo();
        }

        // isActive counts a paused shuffle too, so a paused shuffle still routes to the Operator;
        // Library.next then checks isRunning and steps sequentially. Example: no shuffle and the
        // Player on its last beat, so hasNext is false and the Operator wraps around.
        if (randomizer.isActive() || !player.hasNext()) {
            // Let the operator pick the next beat
            operator.next();
        } else {
            player.next();
        }
    }

    public void prev() {
        // If we have asc active and a song is playing, we went back before asc! Throw the timer reset!
        if (asc.isRunning()) {
            asc.timer.reset();
            player.resetTempo();
        }

        // Uses isRunning, unlike next(), so a paused shuffle lets the Player step back normally; a
        // running shuffle with an empty history does nothing.
        if (randomizer.isRunning() && !randomizer.hasHistory()) {
            Log.d(TAG, "Randomizer is running, but there's not history. Leaaaave, noww. - But... - NOW!");
        } else if (randomizer.isRunning() || !player.hasPrev()) {
            // Let the operator pick the previous beat
            operator.prev();
        } else {
            player.prev();
        }
    }

    public boolean isOrganizing() {
        // True once the model holds at least one looper.
        return loopers.size() > 0;
    }

    /**
     * Wraps AscTimer, which drives the bound Player; isActive and isRunning both read is_running.
     */
    public class Asc {
        private AscTimer timer = new AscTimer();

        public boolean isActive() {
            return timer.is_running;
        }

        public boolean isPaused() { return timer.is_paused; }

        public boolean isFaster() {
            return timer.faster;
        }

        public boolean isRunning() {
            return timer.is_running;
        }

        public int getInterval() {
            return timer.interval;
        }

        public void setInterval(int which) {
            timer.setInterval(which);
        }

        public void reset(int which) {
            // Sets interval and resets
            timer.reset(which);

            if (listener != null) {
                listener.onAscActivated(timer.faster, which);
            }
        }

        public void reset() {
            timer.reset();

            if (listener != null) {
                listener.onAscActivated(timer.faster, timer.interval);
            }
        }

        public void start() { timer.start(); }

        public void reactivate() {
            // Cancels and re-arms with the previous faster setting so timer.player points at the
            // current Player after an Operator replaced it.
            deactivate();

            activate(isFaster());
        }

        public void activate(boolean faster) {
            // Binds the timer to whatever Player is current at this moment.
            timer.player = player;
            timer.setFaster(faster);

            // With the Player playing, the timer is cancelled and restarted from scratch;
            // otherwise it is paused so start() can resume it later.
            if (player.is_playing) {
                timer.cancel();
                timer.start();
            } else {
                timer.pause();
            }

            if (listener != null) {
                listener.onAscActivated(faster, timer.getInterval());
            }
        }

        public void deactivate() {
            timer.cancel();
            if (listener != null) {
                listener.onAscDeactivated();
            }
        }

        public void pause() {
            timer.pause();
            if (listener != null) {
                listener.onAscPaused();
            }
        }
    }

    /**
     * Holds the shuffle timer and a history stack used to walk back through random picks; each
     * timer tick calls Organizer.next().
     */
    public class Randomizer {
        /**
         * Library pushes the looper and beat position; Playlist and Session push a null looper and
         * only the position. prev pops from here.
         */
        public Histories histories = new Histories();
        private ShuffleTimer timer = new ShuffleTimer(context);
        /**
         * Only ticks with this action reach the Randomizer receiver.
         */
        private IntentFilter filter = new IntentFilter("intent_shuffle_tick");

        public boolean hasHistory() {
            return histories.size() > 0;
        }

        // Picks a random looper from the list
        public Looper getRandomLooper() {
            Random random = new Random();
            // Random.nextInt throws IllegalArgumentException when the bound is zero, so at least
            // one looper must exist.
            int random_looper_position = random.nextInt(loopers.size());
            Looper random_looper = loopers.get(random_looper_position);

            return random_looper;
        }

        // For setting a random position below size
        public int getRandom(int size) {
            Random random = new Random();
            // size must be positive; for example getRandom(4) returns 0, 1, 2 or 3.
            return random.nextInt(size);
        }

        // Returns 0 if not running, else the timer's interval choice
        public int getWhich() {
            if (!timer.is_running) {
                return 0;
            }

            return timer.which;
        }

        public void setInterval(int which) {
            timer.setInterval(which);
        }

        public boolean isActive() {
            // A paused shuffle counts as active here, while isRunning excludes it.
            return (timer.is_paused || timer.is_running);
        }

        public boolean isPaused() {
            return timer.is_paused;
        }

        public boolean isRunning() {
            return timer.is_running;
        }

        public void reset(int which) {
            // Applies the new interval, then cancels and starts so the countdown begins again at
            // that interval.
            timer.setInterval(which);
            timer.cancel();
            timer.start();
        }

        public void stop() {
            timer.cancel();
            // Inside Randomizer this name resolves to the Randomizer's own tick receiver, not the
            // Organizer's broadcast receiver; the histories are kept.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        public void startPaused() {
            if (isRunning()) {
                timer.cancel();
            }

            timer.startPaused();
            // Unregistering first keeps a single registration across repeated calls;
            // LocalBroadcastManager ignores unregistering a receiver that is not registered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

        public void start() {
            if (isRunning()) {
                timer.cancel();
            }

            timer.start();
            // Same single-registration pattern as startPaused, done after the timer starts.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

        public void pause() {
            // The tick receiver stays registered while paused.
            timer.pause();
        }

        /**
         * next() is not a member of BroadcastReceiver or Randomizer, so it resolves to
         * Organizer.next(), making each tick behave like a skip.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Randmizer", "OnReceive");
                next();
            }
        };
    }

    // For receiving and acting on stuff
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received: " + intent.getAction());

            // Broadcasts that arrive before the first activate() are dropped.
            if (operator == null) {
                Log.d(TAG, "Operator is null");
                return;
            }

            // Each Operator's switch decides which actions it handles; actions without a case do
            // nothing.
            operator.received(intent);
        }
    };

    /**
     * Contract for mode-specific behavior: activate loads a Player and adapter from a Bundle, next
     * and prev run when shuffle is on or the Player cannot step, and received reacts to
     * model-change broadcasts.
     */
    public abstract class Operator {
        public abstract void activate(Bundle bundle);
        public abstract void prev();
        public abstract void next();
        public abstract void refreshAdapter();
        public abstract void received(Intent intent);
    }

    /**
     * Steps between loopers; the Player always holds the beats of active_looper.
     */
    public class Library extends Operator {
        private Looper active_looper;

        @Override
        public void refreshAdapter() {
            if (listener != null) {
                listener.onModeActivated(adapter);
            }
        }

        @Override
        public void received(Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_looper_saved":
                    // Rebuilds the adapter for the same looper so the saved changes appear, then
                    // pushes it to the listener.
                    adapter = new SimpleLibraryCoverflowAdapter(context, active_looper);
                    refreshAdapter();
                    break;
                case "intent_filter_looper_deleted":
                    // Did we delete the active looper?
                    String deletedId = intent.getStringExtra("album_id");
                    // The deleted looper is matched by its Id against the "album_id" extra.
                    if (active_looper.Id.equals(deletedId)) {

                        if (player.isPlaying()) {
                            player.stop();
                        }

                        // If no loopers remain, get(0) throws and both fields become null;
                        // Organizer.activate later rebuilds the Player.
                        try {
                            active_looper = loopers.get(0);
                            player = new Player(context);
                            player.setPlaybackListener(playbackListener);
                            player.setBeats(active_looper.Beats);
                            player.setPosition(0);
                        } catch (IndexOutOfBoundsException ignored) {
                            active_looper = null;
                            player = null;
                        }
                    }
                    // Rebuilt for every looper deletion, but here the listener is not notified.
                    adapter = new SimpleLibraryCoverflowAdapter(context, active_looper);
                    break;
            }
        }

        @Override
        public void next() {
            int next_position = 0;
            Looper next_looper;

            if (randomizer.isRunning()) {
                // Store where we came from
                randomizer.histories.add(new History(active_looper, player.position));
                // Get a random looper
                next_looper = randomizer.getRandomLooper();
                // Get a random beat position
                next_position = randomizer.getRandom(next_looper.Beats.size());

                // Repeat until we get a new beat!
                while (next_looper == active_looper && next_position == player.position && next_looper.Beats.size() > 1) {
                    // Only the position is rerolled, and only while the pick equals the current
                    // looper and beat and that looper has more than one beat. Example: current
                    // looper with 3 beats at position 1 rerolls until 0 or 2; a different looper
                    // accepts any position.
                    next_position = randomizer.getRandom(next_looper.Beats.size());
                }

                // Restarts the shuffle interval after each step, unless shuffle is paused.
                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }

            } else {
                try {
                    // Past the last looper, get throws and the catch wraps to the first;
                    // next_position stays 0, so a sequential step always lands on the first beat.
                    // If active_looper is missing, indexOf gives -1 and index 0 is used.
                    next_looper = loopers.get(loopers.indexOf(active_looper) + 1);
                } catch (IndexOutOfBoundsException ignored) {
                    // Rewind
                    next_looper = loopers.get(0);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("album_id", next_looper.Id);
            bundle.putInt("beat_position", next_position);
            // Read before Organizer.activate stops the Player, so playback carries on in the next
            // looper.
            bundle.putBoolean("player_autostart", player.isPlaying());

            Organizer.this.activate(bundle);
        }

        @Override
        public void prev() {
            Looper prev_looper;
            int prev_position;

            if (randomizer.isRunning()) {
                // With shuffle running and an empty history there is nothing to return to.
                if (!randomizer.hasHistory()) { return; }

                // Pop where we came from
                History prev = randomizer.histories.pop();
                prev_looper = prev.looper;
                prev_position = prev.beat_position;

                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }

            } else {
                try {
                    // At the first looper the index is -1; the code relies on get throwing
                    // IndexOutOfBoundsException there to wrap to the last looper. Example: with 3
                    // loopers, stepping back from index 0 gives index 2.
                    prev_looper = loopers.get(loopers.indexOf(active_looper) - 1);
                } catch (IndexOutOfBoundsException ignored) {
                    // Rewind
                    prev_looper = loopers.get(loopers.size() - 1);
                }

                // Lands on the last beat of the previous looper, so stepping back moves
                // continuously backwards.
                prev_position = prev_looper.Beats.size() - 1;
            }

            Bundle bundle = new Bundle();
            bundle.putString("album_id", prev_looper.Id);
            bundle.putInt("beat_position", prev_position);
            bundle.putBoolean("player_autostart", player.isPlaying());

            Organizer.this.activate(bundle);
        }

        @Override
        public void activate(Bundle bundle) {
            int beat_position;

            // A null bundle, used by the Playlist and Session fallbacks, selects the first looper
            // at beat 0.
            if (bundle == null) {
                active_looper = loopers.get(0);
                beat_position = 0;
            } else {
                String album_id = bundle.getString("album_id");
                active_looper = loopers.getById(album_id);

                // When both are present, beat_id wins over beat_position.
                String beat_id = bundle.getString("beat_id", null);
                if (beat_id == null) {
                    // album_id and beat_position are given
                    beat_position = bundle.getInt("beat_position", 0);
                } else {
                    // beat_id is given
                    Beat beat = active_looper.Beats.getById(beat_id);
                    beat_position = active_looper.Beats.indexOf( beat );
                }
            }

            adapter = new SimpleLibraryCoverflowAdapter(context, active_looper);

            // Read from the old Player before it is replaced, then copied onto the new one.
            boolean is_playing = player.isPlaying();

            player = new Player(context);
            player.setPlaybackListener(playbackListener);
            player.setBeats(active_looper.Beats);
            player.setPosition(beat_position);
            player.setPlaying(is_playing);
        }
    }

    /**
     * Steps within one playlist's beats; the Player handles ordinary steps, so next and prev here
     * handle shuffle or wrap-around.
     */
    public class Playlist extends Operator {

        /**
         * Index into data.model.playlists, also compared against deletion broadcasts.
         */
        private int playlist_position;

        @Override
        public void refreshAdapter() {
            listener.onModeActivated(adapter);
        }

        @Override
        public void received(Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_playlist_deleted":
                    // Did we delete the active playlist?
                    int position = intent.getIntExtra("playlist_position", 666);

                    if (position == playlist_position) {

                        if (player.isPlaying()) {
                            player.stop();
                        }

                        // Fall back to the library
                        setMode(Organizer.MODE_LIBRARY);
                        // With the mode set to library, activate(null) builds a Library on the
                        // first looper.
                        Organizer.this.activate(null);
                    }

                    break;
                case "intent_filter_looper_deleted":
                    String deletedId = intent.getStringExtra("album_id");

                    // Read after the deletion, so this is the remaining set of beats.
                    Beats beats = data.model.playlists.get(playlist_position).beats;
                    int pos = 0;
                    // Three outcomes: an empty set falls back to Library; a shrunken set (the
                    // Player's old beat_count is larger than the new size) relocates or rewinds;
                    // otherwise pos stays 0.
                    if (beats.size() == 0) {
                        if (player.isPlaying()) {
                            player.stop();
                        }

                        setMode(Organizer.MODE_LIBRARY);
                        Organizer.this.activate(null);

                        // Stop and activate Library, then
                    } else if (player.beat_count > beats.size()){
                        // Current beat is within set, carry on.
                        if (player.beat.album_id.equals(deletedId) == false) {
                            // Finds the current beat's new index after earlier beats were removed;
                            // for example, a beat at 5 moves to 3 when two earlier beats belonged
                            // to the deleted looper.
                            pos = player.getPositionByBeat(player.beat);
                            player.setPosition(pos);
                        } else {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            // Current looper was deleted, rewind.
                            pos = 0;
                            // Assigned directly rather than through setPosition.
                            player.position = pos;
                        }
                    }

                    // The adapter is centered on pos.
                    adapter = new SimpleBeatsCoverflowAdapter(context, data.model.playlists.get(playlist_position).beats, pos);

                    break;
            }
        }

        @Override
        public void next() {
            if (randomizer.isRunning()) {
                // Store where we came from
                randomizer.histories.add(new History(null, player.position));

                // Get a random beat position
                int next_position = randomizer.getRandom(player.getBeats().size());

                // Repeat until we get a new beat!
                while (next_position == player.position && player.getBeats().size() > 1) {
                    // Rerolls while the pick equals the current beat; a single-beat playlist keeps
                    // whatever was drawn.
                    next_position = randomizer.getRandom(player.getBeats().size());
                }

                // -1 is magic, when we call next it'll add one and instead get next_position
                // So after asking for next, we read -1. Cheat!
                player.position = next_position - 1;

                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }
            } else {
                // Restart from the first beat
                player.position = -1;
            }

            // Call next anyway
            player.next();
        }

        @Override
        public void prev() {
            if (randomizer.isRunning()) {
                // Restarts the interval before stepping, unless shuffle is paused.
                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }

                if (randomizer.hasHistory()) {
                    History prev = randomizer.histories.pop();
                    // One is added because player.prev() subtracts it; for example, popped 4 gives
                    // 5, then prev lands on 4. With an empty history, prev steps back from the
                    // current position.
                    player.position = prev.beat_position + 1;
                }
            } else {
                // Reached when the Player has no previous beat; for example, 6 beats sets position
                // 6 and prev lands on 5, the last beat.
                player.position = player.beat_count;
            }

            player.prev();
        }

        @Override
        public void activate(Bundle bundle) {
            // A fresh Playlist starts at 0, so a missing key selects the first playlist.
            playlist_position = bundle.getInt("playlist_position", playlist_position);
            // An index beyond the list is clamped to the last playlist; for example, index 5 with
            // 3 playlists becomes 2.
            if (playlist_position >= data.model.playlists.size()) {
                playlist_position = data.model.playlists.size() - 1;
            }

            Beats beats = data.model.playlists.get(playlist_position).beats;

            // When both are present, beat_id wins over beat_position.
            String beat_id = bundle.getString("beat_id", null);
            int beat_position;
            if (beat_id == null) {
                beat_position = bundle.getInt("beat_position", 0);
            } else {
                Beat beat = beats.getById(beat_id);
                beat_position = beats.indexOf(beat);
            }

            adapter = new SimpleBeatsCoverflowAdapter(context, beats, beat_position);

            // The playing state is carried from the old Player to the new one.
            boolean is_playing = player.isPlaying();

            player = new Player(context);
            player.setPlaybackListener(playbackListener);
            player.setBeats(beats);
            player.setPosition(beat_position);
            player.setPlaying(is_playing);
        }
    }

    /**
     * Like Playlist, but it installs a SessionPlayer, and next and prev act only while shuffle is
     * running.
     */
    public class Session extends Operator {

        /**
         * Index into data.model.sessions, also compared against deletion broadcasts.
         */
        int session_position;

        @Override
        public void refreshAdapter() {
            listener.onModeActivated(adapter);
        }

        @Override
        public void received(Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_session_delete":
                    // Did we delete the active session?
                    int position = intent.getIntExtra("session_position", 666);

                    if (position == session_position) {

                        if (player.isPlaying()) {
                            player.stop();
                        }

                        // Fall back to the library
                        setMode(Organizer.MODE_LIBRARY);
                        Organizer.this.activate(null);
                    }

                    break;
                case "intent_filter_looper_deleted":
                    String deletedId = intent.getStringExtra("album_id");

                    // Handled the same way as in Playlist: an empty set falls back to Library, a
                    // shrunken set relocates or rewinds, and otherwise pos stays 0.
                    Beats beats = data.model.sessions.get(session_position).beats;
                    int pos = 0;
                    if (beats.size() == 0) {

                        if (player.isPlaying()) {
                            player.stop();
                        }

                        setMode(Organizer.MODE_LIBRARY);
                        Organizer.this.activate(null);

                        // Stop and activate Library, then
                    } else if (player.beat_count > beats.size()){
                        // Current beat is within set, carry on.
                        if (player.beat.album_id.equals(deletedId) == false) {
                            pos = player.getPositionByBeat(player.beat);
                            player.setPosition(pos);
                        } else {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            // Current looper was deleted, rewind.
                            pos = 0;
                            player.position = pos;
                        }
                    }

                    adapter = new SimpleBeatsCoverflowAdapter(context, data.model.sessions.get(session_position).beats, pos);

                    break;
            }
        }

        @Override
        public void next() {
            // Without a running shuffle this method does nothing, so at the last beat
            // Organizer.next leaves the Player where it is.
            if (randomizer.isRunning()) {
                // Store where we came from
                randomizer.histories.add(new History(null, player.position));

                // Get a random beat position
                int next_position = randomizer.getRandom(player.getBeats().size());

                // Repeat until we get a new beat!
                while (next_position == player.position && player.getBeats().size() > 1) {
                    next_position = randomizer.getRandom(player.getBeats().size());
                }

                // -1 is magic, when we call next it'll add one and instead get next_position
                // So after asking for next, we read -1. Cheat!
                player.position = next_position - 1;

                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }
                player.next();
            }
        }

        @Override
        public void prev() {
            // Without a running shuffle this method does nothing either.
            if (randomizer.isRunning()) {
                if (!randomizer.isPaused()) {
                    randomizer.timer.reset();
                }

                if (randomizer.hasHistory()) {
                    History prev = randomizer.histories.pop();
                    // Plus one because player.prev() subtracts one; popped 3 gives 4, then prev
                    // lands on 3.
                    player.position = prev.beat_position + 1;
                }

                player.prev();
            }
        }

        @Override
        public void activate(Bundle bundle) {
            // Bundle.getInt returns 0 when the key is absent, selecting the first session.
            session_position = bundle.getInt("session_position");

            String beat_id = bundle.getString("beat_id", null);

            Beats beats = data.model.sessions.get(session_position).beats;

            int beat_position;
            if (beat_id == null) {
                // Defaults to the first beat when absent.
                beat_position = bundle.getInt("beat_position");
            } else {
                Beat beat = beats.getById(beat_id);
                beat_position = beats.indexOf(beat);
            }

            adapter = new SimpleBeatsCoverflowAdapter(context, beats, beat_position);

            SessionPlayer sessionPlayer = new SessionPlayer(context);
            sessionPlayer.setPlaybackListener(playbackListener);
            // Reads the old Player's state, since the field is reassigned only at the end.
            sessionPlayer.setPlaying(player.isPlaying());
            sessionPlayer.setBeats(beats);
            sessionPlayer.setPosition(beat_position);

            // From here on, Organizer's player calls reach the SessionPlayer.
            player = sessionPlayer;
        }
    }
}
