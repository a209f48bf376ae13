/*
 * Binds the main activity's playback controls to the organizer's player and keeps them in step
 * with it. The constructor looks up each control view once, sets the tempo bar's range and start,
 * sizes the volume bar to the music stream's maximum, and registers an observer on system settings
 * so outside volume changes move the volume bar. The playback calls end in sync or
 * toggle_play_pause, which copy beat, looper, tempo, volume, shuffle and asc state into the views;
 * next and prev also scroll the list. The seek bar listeners push every progress change, including
 * ones set by code, back to the player's tempo and the music stream volume.
 */
package se.syvaza.tablebeats2.listeners;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.MainActivity;
import se.syvaza.tablebeats2.adapters.SimpleCoverflowAdapter;
import se.syvaza.tablebeats2.adapters.SimpleLibraryCoverflowAdapter;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.interfaces.PlayerPlayback;
import se.syvaza.tablebeats2.timers.ShuffleTimer;
import se.syvaza.tablebeats2.utils.Asc;
import se.syvaza.tablebeats2.utils.Organizer;
import se.syvaza.tablebeats2.views.AscButton;
import se.syvaza.tablebeats2.views.AscTimeButton;
import se.syvaza.tablebeats2.views.ShuffleButton;

public class MyPlaybackListener implements PlayerPlayback {

    public static final String TAG = "PlaybackListener";

    /**
     * Application context, used for the audio service and the content resolver the settings
     * observer is registered with.
     */
    private Context context;
    private MainActivity activity;
    /**
     * Used only for reading and writing the music stream's volume.
     */
    private AudioManager audioManager;

    // global views
    public RelativeLayout asc;
    public TextView authorName,looperName,clipName;
    public ImageButton playButton,nextButton,prevButton,pauseButton;
    public ShuffleButton shuffleButton;
    public AscTimeButton ascTimeButton;
    public AscButton ascButton;
    public ImageButton ascPlus,ascMinus;
    public ImageView premiumSticker;
    public ImageButton library,playlists,sessions;
    public SeekBar tempo,volume;

    // global vars
    private RecyclerView recycler;
    /**
     * Registered in the constructor with the application context's content resolver.
     */
    public SettingsContentObserver settingsObserver;

    /**
     * Lookups go through the activity, so the constructor must run after the activity's layout is
     * set, or the casts yield null and the first tempo call throws.
     */
    private View findViewById(int id){
        return activity.findViewById(id);
    }

    public MyPlaybackListener(MainActivity activity){
        context = activity.getApplicationContext();
        this.activity = activity;

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

        // set global views
        asc = (RelativeLayout)findViewById(R.id.asc);

        authorName = (TextView)findViewById(R.id.author_name);
        looperName = (TextView)findViewById(R.id.looper_name);
        clipName = (TextView)findViewById(R.id.clip_name);

        playButton = (ImageButton)findViewById(R.id.play);
        nextButton = (ImageButton)findViewById(R.id.next);
        prevButton = (ImageButton)findViewById(R.id.prev);
        pauseButton = (ImageButton)findViewById(R.id.pause);

        shuffleButton = (ShuffleButton)findViewById(R.id.shuffle);
        ascTimeButton = (AscTimeButton)findViewById(R.id.asc_interval);
        ascButton = (AscButton)findViewById(R.id.asc_button);
        ascPlus = (ImageButton)findViewById(R.id.asc_plus);
        ascMinus = (ImageButton)findViewById(R.id.asc_minus);

        premiumSticker = (ImageView)findViewById(R.id.unlock);
        library = (ImageButton)findViewById(R.id.library);
        playlists = (ImageButton)findViewById(R.id.playlist);
        sessions = (ImageButton)findViewById(R.id.session);

        tempo = (SeekBar)findViewById(R.id.tempo);
        // The tempo bar runs from 0 to Asc.STEPS and starts at Asc.START.
        tempo.setMax(Asc.STEPS);
        tempo.setProgress(Asc.START);
        // The listener is attached after the initial setProgress, so that first value is not
        // pushed to the player.
        tempo.setOnSeekBarChangeListener(new MyTempoChangeListener());

        volume = (SeekBar)findViewById(R.id.volume);
        // With the bar's max equal to the stream's max, progress maps one-to-one to the stream
        // volume index, e.g. max 15 means progress 7 is volume 7.
        volume.setMax(audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ));
        volume.setOnSeekBarChangeListener(new MyVolumeChangeListener());

        recycler = (RecyclerView)findViewById(R.id.list);

        settingsObserver = new SettingsContentObserver( new Handler() );
        // Passing true also delivers changes to any URI under system settings, which is how
        // volume-key changes reach the observer.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                settingsObserver);
    }

    @Override
    public void start(Beat beat, Looper looper){
        // Uses the player's current tempo rather than Asc.START, so starting does not reset the
        // speed shown on the tempo bar.
        sync(beat,looper,activity.organizer.player.getTempo());
        toggle_play_pause();
    }

    @Override
    public void stop(){
        // Only refreshes play and pause visibility from player.isPlaying(); the player itself is
        // not touched here.
        toggle_play_pause();
    }

    @Override
    public void next(Beat beat, Looper looper) {

        // While the randomizer runs, the list jumps to the chosen item: library mode looks the
        // looper up in a library adapter, playlist and session modes look the beat up; an
        // unhandled mode scrolls to 0.
        if(activity.organizer.randomizer.isRunning()){

            int position = 0;
            switch (activity.organizer.getMode()){

                case Organizer.MODE_LIBRARY:
                    // The cast needs the recycler's adapter to match the current mode, or a
                    // ClassCastException is thrown.
                    SimpleLibraryCoverflowAdapter adapter = (SimpleLibraryCoverflowAdapter)recycler.getAdapter();
                    position = adapter.getAdapterPosition(looper);
                    break;
                case Organizer.MODE_PLAYLIST:
                case Organizer.MODE_SESSION:
                    SimpleCoverflowAdapter beatsAdapter = (SimpleCoverflowAdapter)recycler.getAdapter();
                    position = beatsAdapter.getAdapterPosition(beat);
                    break;
            }
            activity.manager.scrollToPosition(position);

        } else if(activity.organizer.scrollEnabled()){

            // Steps one item forward and wraps: with 10 items and center 9, pos becomes 10, equals
            // the count, and resets to 0.
            int pos = activity.manager.getCenterItemPosition() + 1;
            if(pos == activity.recycler.getAdapter().getItemCount()){
                pos = 0;
            }
            activity.manager.scrollToPosition(pos);
        }
        // Syncing with Asc.START resets the tempo bar, and through MyTempoChangeListener the
        // player's tempo too.
        sync(beat,looper, Asc.START);
    }

    @Override
    public void prev(Beat beat, Looper looper) {

        if(activity.organizer.randomizer.isRunning()){
            int position = 0;
            switch (activity.organizer.getMode()){

                case Organizer.MODE_LIBRARY:
                    SimpleLibraryCoverflowAdapter adapter = (SimpleLibraryCoverflowAdapter)recycler.getAdapter();
                    position = adapter.getAdapterPosition(looper);
                    break;

                case Organizer.MODE_PLAYLIST:
                case Organizer.MODE_SESSION:
                    SimpleCoverflowAdapter beatsAdapter = (SimpleCoverflowAdapter)recycler.getAdapter();
                    position = beatsAdapter.getAdapterPosition(beat);
                    break;

            }
            activity.manager.scrollToPosition(position);

        } else if(activity.organizer.scrollEnabled()){

            // Steps one item back and wraps: with 10 items and center 0, pos becomes 10 and the
            // scroll goes to 9; center 4 scrolls to 3.
            int pos = activity.manager.getCenterItemPosition();
            if(pos == 0){
                pos = activity.recycler.getAdapter().getItemCount();
            }
            activity.manager.scrollToPosition(pos - 1);
        }
        sync(beat,looper, Asc.START);
    }

    @Override
    public void sync(Beat beat, Looper looper, int _tempo) {

        // Both beat and looper are dereferenced here, so neither may be null.
        clipName.setText(beat.Name);
        authorName.setText(looper.Author);
        looperName.setText(looper.Name);

        toggle_play_pause();
        // This setProgress triggers MyTempoChangeListener, which sets the player's tempo and
        // resets an active, unpaused asc.
        tempo.setProgress(_tempo);

        // Read fresh from the stream so the bar reflects changes made outside this screen.
        int volumeLevel = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        volume.setProgress(volumeLevel);

        shuffleButton.setState(activity.organizer.randomizer.getWhich());

        // An inactive asc leaves the asc buttons as they were; only onAscDeactivated or clear
        // turns them off.
        if( activity.organizer.asc.isActive() ){
            activity.organizerListener.onAscActivated(
                    activity.organizer.asc.isFaster(),
                    activity.organizer.asc.getInterval());
        }

        Log.d(TAG,"sync");
    }

    @Override
    public void clear(){

        clipName.setText("");
        authorName.setText("");
        looperName.setText("");

        // As in sync, this progress change also reaches the player's tempo through the listener.
        tempo.setProgress(Asc.START);
        shuffleButton.setState(ShuffleTimer.SHUFFLE_OFF);
        ascButton.setState(AscButton.STATE_OFF);
        ascTimeButton.setState(AscTimeButton.STATE_OFF);

        // Unlike toggle_play_pause, the play button is shown without asking the player whether it
        // is playing.
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        ascPlus.setImageResource(R.drawable.pitch_plus_off);
        ascMinus.setImageResource(R.drawable.pitch_minus_off);
    }

    private void toggle_play_pause(){
        // Play and pause swap visibility, so exactly one of the two is visible after each call.
        if(activity.organizer.player.isPlaying()){
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    public void lock(){
        // The premium sticker is visible while locked and hidden once unlocked.
        premiumSticker.setVisibility(View.VISIBLE);
    }

    public void unlock(){
        premiumSticker.setVisibility(View.GONE);
    }

    /**
     * Pushes each tempo bar change to the player.
     */
    private class MyTempoChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // fromUser is not checked, so programmatic setProgress calls from sync and clear also
            // set the player's tempo here.
            activity.organizer.player.setTempo(progress);
            // Only a running asc is reset; a paused asc keeps its state when the tempo changes.
            if(activity.organizer.asc.isActive() && !activity.organizer.asc.isPaused() ){
                activity.organizer.asc.reset();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Pushes each volume bar change to the music stream.
     */
    private class MyVolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Flags 0 means the system volume panel is not shown; progress set by the settings
            // observer also lands here, writing back the value just read.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    // -----------------------------------------------------------------------------------------
    //                                    HARDWARE KEYS
    // -----------------------------------------------------------------------------------------

    // hard-key volume listener
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false ;
        }

        @Override
        public void onChange(boolean selfChange) {

            // Re-reads the music stream volume on any system setting change, so the bar follows
            // the hardware volume keys.
            int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            volume.setProgress(currentVolume);
        }
    }
}
