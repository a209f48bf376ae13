/*
 * Models an album of beats: fromJSONObject copies its text fields, derives a year from the
 * published timestamp and builds each Beat tagged with the album's Id, while toJSON serializes the
 * public fields with Gson, which skips static fields such as TAG.
 */
package se.syvaza.tablebeats2.entities;

import android.util.Log;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for Album instance
 * Can be mapped from a json object and serialized to json.
 */
public class Looper {

    public Beats Beats;
    public String Author;
    public String Year;
    public String AlbumImage;
    public String Description;
    public String Name;
    public String Id;

    final static String TAG = "Looper";

    public static Looper fromJSON(String json){
        return new Looper();
    }

    public static Looper fromJSONObject(JSONObject jsonObject){
        final Looper looper = new Looper();

        try {
            looper.Id = jsonObject.get("Id").toString();
            looper.Author = jsonObject.get("Author").toString();
            looper.Name = jsonObject.get("Name").toString();
            looper.Description = jsonObject.get("Description").toString();
            looper.AlbumImage = jsonObject.get("AlbumImage").toString();

            String str_time_stamp = jsonObject.get("Published").toString();
            // Every run of non-digits is stripped and the rest is read as epoch milliseconds, so
            // "x12y34" becomes 1234; a value with no digits makes Long.valueOf throw.
            str_time_stamp = str_time_stamp.replaceAll("\\D+","");
            long date_number = Long.valueOf(str_time_stamp);
            Date date = new Date(date_number);

            // Formats in the device's default time zone and locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

            looper.Year =  sdf.format(date);

            // Beats
            looper.Beats = new Beats();
            JSONArray beats = jsonObject.getJSONArray("Beats");

            for(int i=0;i<beats.length();i++){
                JSONObject beat_json_object = beats.getJSONObject(i);
                final Beat beat = Beat.fromJSON(beat_json_object);
                // Links each beat back to its album, since Beat.fromJSON does not set album_id.
                beat.album_id = looper.Id;
                looper.Beats.add(beat);
            }

        } catch (JSONException e) {
            // Fields parsed before the failing key stay set, and Beats is still null if the
            // failure came before it was created.
            Log.e(TAG, e.toString());
        }
        return looper;
    }

    public String toJSON(){
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

}
