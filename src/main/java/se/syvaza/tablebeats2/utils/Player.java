/*
 * Keeps a list of beats and a current index, and turns play, stop, next, previous, tempo and pitch
 * changes into local broadcasts identified by action name, while also forwarding playback events
 * to an optional PlayerPlayback listener. setBeats must be called before any start or navigation,
 * because those methods index into the stored list. Each beat's looper is looked up in the shared
 * Data model by the beat's album_id whenever the position changes or playback starts, and is
 * passed on to the listener. Subclasses add timers by overriding start, stop, next and prev around
 * these base calls.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.interfaces.PlayerPlayback;

public class Player {

    private final static String TAG = "Player";

    /**
     * Holds the caller's list itself, not a copy, so later changes the caller makes to that list,
     * such as a shuffle, are seen here.
     */
    protected Beats beats;
    private Looper looper;
    public Beat beat;

    public int position;
    /**
     * Taken from the list size only when setBeats runs; it is not recomputed if the list later
     * grows or shrinks.
     */
    public int beat_count;
    public boolean is_playing = false;

    private Data data;
    private Context context;

    private PlayerPlayback listener = null;

    private int tempo = Asc.START;
    private int pitch_shift = 0;

    public Player(Context context) {
        Log.d(TAG, "Construct");
        this.context = context;
        data = Data.getInstance(context);
    }

    public void setBeats(Beats beats) {
        this.beats = beats;
        this.beat_count = beats.size();
    }

    public Beats getBeats() {
        return this.beats;
    }

    public Beat getCurrentBeat() {
        return beats.get(position);
    }

    /**
     * Compares Id values with equals and stops at the first match; if no beat matches, the loop
     * runs to the end and the result equals the list size, e.g. 3 for a three-beat list, one past
     * the last index.
     */
    public int getPositionByBeat(Beat b) {
        int pos = 0;
        for (Beat a : beats) {
            if (a.Id.equals(b.Id)) break;
            pos++;
        }
        return pos;
    }

    public void setPosition(Beat b) {
        // indexOf uses Beat's equals and gives -1 when b is not in the list.
        position = beats.indexOf(b);
        looper = data.model.loopers.getById(b.album_id);
    }

    public void setPosition(int pos) {
        position = pos;
        looper = data.model.loopers.getById(beats.get(position).album_id);
    }

    public void setPlaying(boolean is_playing) {
        this.is_playing = is_playing;
    }

    public boolean isPlaying() {
        return is_playing;
    }

    public void setPlaybackListener(PlayerPlayback playbackListener) {
        this.listener = playbackListener;
    }

    public void resetTempo() {
        setTempo(Asc.START);
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;

        // The extra key is the same string as TableBeats.INTENT_EXTRA_PLAYER_TEMPO, so receivers
        // can read it through that constant.
        Intent i = new Intent("action_tempo");
        i.putExtra("player_tempo", tempo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

    }

    public int getTempo() {
        return tempo;
    }

    public void setPitchShift(int pitch_shift) {
        this.pitch_shift = pitch_shift;
        Log.d(TAG, "Settings pitch shift");
        Intent i = new Intent("action_pitch_shift");
        i.putExtra("player_pitch_shift", pitch_shift);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public int getPitchShift() {
        return pitch_shift;
    }

    public void start() {
        Log.d(TAG, "Play");

        is_playing = true;

        beat = beats.get(position);
        // The looper is looked up here as well as in setPosition, so start works right after
        // setBeats even when no position setter has run and position is still 0.
        looper = data.model.loopers.getById(beat.album_id);

        Intent i = new Intent("action_play");
        i.putExtra("album_name", looper.Name);
        i.putExtra("clip_title", beat.Name);
        i.putExtra("clip", beat.Clip);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        if (listener != null)
            listener.start(beats.get(position), looper);

    }

    public void next() {
        Log.d(TAG, "Next");

        // position is incremented first and the new value passed in; past the last beat, beats.get
        // throws IndexOutOfBoundsException with position already advanced, which SessionPlayer
        // catches. When playing, start runs first, so a listener gets start and then next for the
        // same beat.
        setPosition(++position);
        if (is_playing) start();

        if (listener != null)
            listener.next(beats.get(position), looper);
    }

    public void prev() {
        Log.d(TAG, "Prev");
        // Moving back from index 0 makes get(-1) throw, with position already set to -1.
        setPosition(--position);
        if (is_playing) start();

        if (listener != null)
            listener.prev(beats.get(position), looper);

    }

    public void stop() {

        Log.d(TAG, "Stop");

        is_playing = false;

        Intent i = new Intent("action_stop");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        if (listener != null)
            listener.stop();

    }

    public void sync() {

        Log.d(TAG, "Sync");

        if (listener != null) {
            // tempo is the last value given to setTempo, or Asc.START if none has been.
            listener.sync(getCurrentBeat(), looper, tempo);
        } else {
            Log.d(TAG, "Listener is null");
        }

    }

    public boolean hasNext() {
        try {
            // The lookup serves only as a bounds check: List.get throws IndexOutOfBoundsException
            // when position + 1 equals the size, and that maps to false.
            beats.get(position + 1);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public boolean hasPrev() {
        try {
            beats.get(position - 1);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
