/*
 * Plays a looping audio clip in a started service and changes its speed, all driven by local
 * broadcasts. The first onStartCommand registers a receiver for the play, stop, tempo and
 * pitch-shift actions. A start intent with action "player_stop" is re-sent as ACTION_STOP, so it
 * goes through the same receiver path as in-app stops. Play stops any running player and then
 * creates a new LoopMediaPlayer for a file in the app's files dir. onDestroy unregisters the
 * receiver and stops playback.
 */
package se.syvaza.tablebeats2.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

import se.syvaza.tablebeats2.utils.Asc;
import se.syvaza.tablebeats2.utils.LoopMediaPlayer;

public class MediaPlayerService extends Service {

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PITCH_SHIFT = "action_pitch_shift";
    public static final String ACTION_TEMPO = "action_tempo";
    private static final String TAG = "MediaPlayerService";

    /**
     * The current LoopMediaPlayer. It is null before the first play and after a stop, and tempo
     * and pitch broadcasts are ignored while it is null.
     */
    private LoopMediaPlayer  player;
    /**
     * Set by play and cleared by stop; play uses it to decide whether a previous player has to be
     * stopped before it is replaced.
     */
    private boolean          is_playing = false;
    private MyReceiver       myReceiver = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is controlled only through start intents and
        // local broadcasts.
        return null;
    }



    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case ACTION_PITCH_SHIFT:
                    if (player != null) {
                        // The extra is an index into Asc's pitch list, mapped to a semitone value:
                        // index 0 gives -6 and index 6 gives 1, because the list has no zero
                        // entry.
                        int asc = intent.getExtras().getInt("player_pitch_shift");
                        int pitch_shift = Asc.getPitchShift(asc);
                        Log.d(TAG, "Pitch Shift: " + pitch_shift);
                        player.setSpeed(pitch_shift);
                    }
                    break;

                case ACTION_TEMPO:
                    if (player != null) {
                        // The extra is an index into Asc's tempo table, computed as 0.5 + 0.01 ×
                        // index and rounded to two decimals; for example, 50 gives 1.0.
                        int asc = intent.getExtras().getInt("player_tempo");
                        float tempo = Asc.getTempo(asc);
                        Log.d(TAG, "Tempo: " + tempo);
                        player.setSpeed(tempo);
                    }
                    break;

                case ACTION_PLAY:
                    // The old player is stopped before its reference is overwritten, so it cannot
                    // keep playing once it is no longer reachable.
                    if (is_playing) {
                        player.stop();
                    }

                    String album_name = intent.getStringExtra("album_name");
                    String clip_title = intent.getStringExtra("clip_title");
                    String clip = intent.getStringExtra("clip");

                    // The clip is looked up under the files dir by its bare name, which is the
                    // same name Downloader writes to.
                    final String path = getApplicationContext().getFilesDir() + "/" + clip;

                    File f = new File(path);
                    Uri uri = Uri.fromFile(f);
                    player = LoopMediaPlayer.create(getApplicationContext(), uri);

                    is_playing = true;
                    Log.d(TAG, "Received: " + album_name + ", " + clip_title);
                    break;

                case ACTION_STOP:
                    is_playing = false;
                    if (player != null) {
                        player.stop();
                    }
                    // Dropping the reference turns later tempo and pitch broadcasts into no-ops
                    // until the next play.
                    player = null;
                    stopForeground(true);
                    break;

                default:
                    Log.d(TAG, "Action Not Yet Implemented");
                    break;

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Starting");

        // onStartCommand can run many times, so the receiver is registered only on the first call.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PITCH_SHIFT);
            intentFilter.addAction(ACTION_TEMPO);
            intentFilter.addAction(ACTION_PLAY);
            intentFilter.addAction(ACTION_STOP);
            LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);
        }

        // A null action becomes "default" because a switch on a null String throws
        // NullPointerException.
        String action = (intent.getAction() == null) ? "default" : intent.getAction();

        switch (action) {

            case "player_stop":
                Intent i = new Intent(ACTION_STOP);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                break;


        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver and halts playback so that nothing keeps running after the service
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
    }

}
