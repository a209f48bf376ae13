/*
 * Process-wide singleton that keeps the app's model in app.json in the files dir, reading and
 * writing it with Gson. The first getInstance call builds it: the constructor seeds a missing file
 * with "{}", parses it, and replaces absent collections with empty ones so that callers can
 * iterate without null checks. Callers change model directly and then call save(), which rewrites
 * the whole file. The INTENT_FILTER_ constants are shared action names for change broadcasts.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.entities.Playlists;
import se.syvaza.tablebeats2.entities.Sessions;

public class Data {

    public static final String INTENT_FILTER_LOOPER_SAVED = "intent_filter_looper_saved";
    public static final String INTENT_FILTER_LOOPER_DELETED = "intent_filter_looper_deleted";
    public static final String INTENT_FILTER_PLAYLIST_SAVED = "intent_filter_playlist_saved";
    public static final String INTENT_FILTER_PLAYLIST_DELETED = "intent_filter_playlist_deleted";
    public static final String INTENT_FILTER_SESSION_SAVED = "intent_filter_session_saved";
    public static final String INTENT_FILTER_SESSION_DELETED = "intent_filter_session_delete";


    private Gson gson;
    private Context context;
    private File path;
    private File file;
    private String contents;
    public Model model;

    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static Data instance = null;

    // Loads app.json from the files dir, creating it if missing
    private Data(Context context) {

        // This is the context passed by the first getInstance caller, and it is kept for the
        // singleton's lifetime.
        this.context = context;

        this.gson = new Gson();
        this.path = context.getFilesDir();
        this.file = new File(path, "app.json");

        // A missing file is seeded with an empty JSON object so the read below has something to
        // parse. A write error is only logged.
        if (!this.file.exists()) {
            try {
                Files.write("{}", this.file, Charsets.UTF_8);
            } catch (IOException e) {
                Log.e("DATA", e.toString());
            }
        }

        try {

            this.contents = Files.toString(this.file, Charsets.UTF_8);
            this.model = this.gson.fromJson(this.contents, Model.class);

            // Keys that are absent parse as null. With "{}", for example, all three collections
            // are null and get replaced here.
            if (this.model.playlists == null) {
                this.model.playlists = new Playlists();
            }

            if (this.model.loopers == null) {
                this.model.loopers = new Loopers();
            }

            if (this.model.sessions == null) {
                this.model.sessions = new Sessions();
            }

        } catch (IOException e) {
            Log.e("DATA", e.toString());
        }
    }

    /**
     * Gson fills these fields from the JSON keys of the same names.
     */
    public class Model {

        public Playlists playlists;
        public Loopers loopers;
        public Sessions sessions;
        public String id;

        /**
         * Flattens the beats of every stored looper into one list, keeping the looper order and
         * then the beat order.
         */
        public Beats getAllBeats() {
            Beats beats = new Beats();
            for (Looper looper : this.loopers) {
                for (Beat beat : looper.Beats) {
                    beats.add(beat);
                }
            }
            return beats;
        }
    }


    public void save() {

        // The whole model is serialized and overwrites the file. IO errors are logged and the file
        // is left as it was before the call.
        String contents = this.gson.toJson(this.model);
        try {
            Files.write(contents, this.file, Charsets.UTF_8);
        } catch (IOException e) {
            Log.e("DATA", e.toString());
        }
    }

    //Static method to create instance of Singleton class
    public static synchronized Data getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot build two instances.
        if (instance == null) {
            instance = new Data(context);
        }
        return instance;
    }
}
