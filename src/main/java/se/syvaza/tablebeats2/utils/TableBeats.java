/*
 * Holds app-wide constants: player modes, default values, activity request codes, and the keys and
 * action names used to pass data in intents, plus a helper that redirects server addresses.
 */
package se.syvaza.tablebeats2.utils;

public class TableBeats {

    public static final String LICENSE = "LICENSE_PUBLIC_KEY_PLACEHOLDER";

    // Constants
    public static final int MODE_LIBRARY = 0;
    public static final int MODE_PLAYLIST = 1;
    public static final int MODE_SESSION = 2;
    public static final int MODE_SHUFFLE = 3;

    // Default values
    public static final int DEFAULT_PLAYER_TEMPO = 1;
    public static final int DEFAULT_ASC_TIME = 15;

    // Request codes
    public static final int REQUEST_CODE_CREATE_PLAYLIST = 1;
    /**
     * Request codes 0 to 3 are each used once, so results can be told apart by value.
     */
    public static final int REQUEST_CODE_PICK_PLAYLIST = 0;
    public static final int REQUEST_CODE_PICK_BEAT = 2;
    public static final int REQUEST_CODE_CREATE_SESSION = 3;

    // Intent extras
    public static final String INTENT_EXTRA_PLAYER_AUTOSTART = "player_autostart";
    public static final String INTENT_EXTRA_COVER_POSITION = "cover_position";
    /**
     * These two keys are the same strings Player puts into its tempo and pitch shift broadcasts.
     */
    public static final String INTENT_EXTRA_PLAYER_TEMPO = "player_tempo";
    public static final String INTENT_EXTRA_PLAYER_PITCH_SHIFT = "player_pitch_shift";
    public static final String INTENT_EXTRA_PLAYLIST_POSITION = "playlist_position";
    public static final String INTENT_EXTRA_PLAYLIST_NAME = "playlist_name";
    public static final String INTENT_EXTRA_BEAT_ID = "beat_id";
    public static final String INTENT_EXTRA_BEAT_POSITION = "beat_position";
    public static final String INTENT_EXTRA_ADAPTER_POSITION = "adapter_position";
    public static final String INTENT_EXTRA_LOOPER_POSITION = "album_position";
    public static final String INTENT_EXTRA_LOOPER_ID = "album_id";
    public static final String INTENT_EXTRA_SESSION_NAME = "session_name";
    public static final String INTENT_EXTRA_SESSION_POSITION = "session_position";
    public static final String INTENT_EXTRA_GENERIC_NAME = "generic_name";

    // Intent actions
    public static final String INTENT_ACTION_PLAY_FROM_SESSION = "play_from_session";
    public static final String INTENT_ACTION_PLAY_FROM_PLAYLIST = "play_from_playlist";
    public static final String INTENT_ACTION_PLAY_FROM_LIBRARY = "play_from_library";
    public static final String INTENT_ACTION_PLAYER_STOP = "player_stop";

    // The system property tablebeats.server (e.g. http://127.0.0.1:8080/), when set, takes the place of a server address's scheme and host
    public static String server(String url) {
        // Read on each call, so a property set at runtime applies to the next address passed in.
        String server = System.getProperty("tablebeats.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+/", server);
    }
}
