/*
 * Stores and reads app data. Albums are JSON files in the app's private files directory, each
 * parsed into a Looper, and the beats of all albums are gathered into one list. The playlist is
 * saved as beat Ids joined with commas in the SharedPreferences file "tb". getPlaylist rebuilds
 * the playlist by filtering all beats against the saved Ids, so every album file is read on each
 * call. A single shared instance keeps the Context it was first given.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;

public class MyStorage {
	private static final String FILE_PREFERENCES = "tb";
	private static final String KEY_PLAYLIST = "playlist";
	private static MyStorage mInstance;
	private Context mContext;
	
	/** 
	 * SingletonPattern, Constructor
	 */
	private MyStorage(Context context) {
		mContext = context;
	}

	/**
	 * SingletonPattern, Instance
	 * @param context
	 * @return
	 */
	public static synchronized MyStorage getInstance(Context context) {
		if (mInstance == null) {
			// Only the first Context passed is kept; contexts given in later calls are ignored.
			mInstance = new MyStorage(context);
		}
		return mInstance;
	}

	public Loopers getAlbums() {
		Gson gson = new Gson();
		Loopers albums = new Loopers();
		
		File documentDirectory = mContext.getFilesDir();
		// Every file in the directory is tried. One that is not valid JSON is skipped, and a read
		// error is logged while the loop goes on.
		for (File file : documentDirectory.listFiles()) {
			try {
				String txt = Files.toString(file, Charsets.UTF_8);
				JSONObject js = new JSONObject(txt);
				Looper album = Looper.fromJSONObject(js);
				albums.add(album);
			}
			catch (JSONException ex){
				// files that are not valid album JSON are skipped
			}
			catch (IOException ex) {
				Log.e("TAG", ex.toString());
			}
		}

		return albums;
	}

	public Looper getAlbum(String pId) {
		Looper album = null;
		// An album is looked up by the file name Id plus ".json"; null is returned if reading or
		// parsing fails.
		File file = new File(mContext.getFilesDir() + "/" + pId + ".json");
		try {
			String txt = Files.toString(file, Charsets.UTF_8);
			JSONObject js = new JSONObject(txt);
			album = Looper.fromJSONObject(js);
		} catch (JSONException ex) {
			Log.e("TAG", ex.toString());
		
		} catch (IOException ex) {
			Log.e("TAG", ex.toString());
		}
		return album;
	}
	
	public Beats getPlaylist() {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_PREFERENCES, Context.MODE_PRIVATE);
		String playlistString = sp.getString(KEY_PLAYLIST, "");
		Beats allBeats = getBeats();
		// An empty saved string splits into no Ids, which gives an empty playlist.
		List<String> ids = Arrays.asList(TextUtils.split(playlistString, ","));
		Beats playlistBeats = new Beats();
		// The result follows album and beat order from getBeats, not saved order: if "b,a" was
		// saved and a comes first, a is listed first. Ids no longer in any album are dropped.
		for (Beat b : allBeats) {
			if (ids.contains(b.Id)) {
				playlistBeats.add(b);
			}
		}
		return playlistBeats;
	}
	
	public Beats getBeats() {
		Loopers albums = getAlbums();
		Beats allBeats = new Beats();
		for (Looper a : albums) {
			allBeats.addAll(a.Beats);
		}
		return allBeats;
	}
	
	public void savePlaylist(Beats beats) {
		String[] Ids = new String[beats.size()];
		for (int i=0; i<beats.size(); i++) {
			Ids[i] = beats.get(i).Id;
		}
		// For beats with Ids "a" and "b", this stores "a,b".
		String join = TextUtils.join(",", Ids);
		SharedPreferences sp = mContext.getSharedPreferences(FILE_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_PLAYLIST, join);
		editor.commit();
	}
}
