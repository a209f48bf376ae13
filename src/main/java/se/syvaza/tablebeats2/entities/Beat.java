/*
 * Holds one beat's data, parsed from JSON or cloned, and formats its stored seconds as minutes.
 */
package se.syvaza.tablebeats2.entities;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for Beat instance
 * Can be mapped from a json object.
 */
public class Beat {
    public String album_id;
    public String Id;
    public String Name;
    public String Clip;
    public int time;


    /**
     * Reads only Id, Name and Clip; on a missing key it logs the error and still returns the
     * partly filled beat.
     */
    public static Beat fromJSON(JSONObject jsonObject){
        final Beat beat = new Beat();

        try {
            beat.Id = jsonObject.get("Id").toString();
            beat.Name = jsonObject.get("Name").toString();
            beat.Clip = jsonObject.get("Clip").toString();

        } catch (JSONException e) {
            Log.e("TAG", e.toString());
        }
        return beat;
    }

    public String getFormattedTime(){
        // Keeps only the minutes within the hour: time 3725 leaves 125 seconds, which gives "2
        // min".
        int s = time % 3600;

        int m = s / 60;

        return String.format("%d min", m);
    }

    public Beat copy(){
        final Beat beat = new Beat();
        beat.Id = this.Id;
        beat.Clip = this.Clip;
        beat.Name = this.Name;
        beat.album_id = this.album_id;
        beat.time = this.time;
        return beat;
    }
}
