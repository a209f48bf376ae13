/*
 * Shows one album (a Looper) named by the album_id extra. If the local model already holds it, the
 * view is filled at once; otherwise it is fetched as JSON with Volley, and onResponse parses it
 * before calling setupView. The downloading and isDownloaded flags decide which menu items
 * onPrepareOptionsMenu keeps. They change when a download starts, when a delete is confirmed, and
 * when LooperSavedReceiver hears the saved broadcast for this album; each change is followed by
 * invalidateOptionsMenu. Beat clicks start playback in MainActivity or open a playlist picker
 * whose result appends the beat to a playlist and saves the data.
 */
package se.syvaza.tablebeats2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.dialogs.PlaylistListDialog;
import se.syvaza.tablebeats2.adapters.BeatsSingleRecycleAdapter;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.Downloader;
import se.syvaza.tablebeats2.utils.LruBitmapCache;
import se.syvaza.tablebeats2.utils.MySingleton;
import se.syvaza.tablebeats2.utils.TableBeats;

public class LooperActivity extends FullscreenActivity implements Response.Listener,
        Response.ErrorListener, OnRecyclerItemClick {

    /**
     * Id from the launching intent; broadcasts are matched against it.
     */
    private String albumId;
    /**
     * Null until found in the local model or parsed from the server response.
     */
    private Looper looper;
    private RecyclerView list;
    private BeatsSingleRecycleAdapter adapter;

    private LooperSavedReceiver receiver;

    private Toolbar toolbar;
    private TextView album_name;
    private TextView author;
    private TextView year_and_beat_count;
    private TextView http_link;
    private ProgressBar progressBar;
    private NetworkImageView cover;

    private Data data;

    /**
     * True while the shared Downloader is working on this album; hides all three menu items.
     */
    private boolean downloading = false;
    /**
     * True when the album is stored locally; enables play, delete and add-to-playlist.
     */
    private boolean isDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looper);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        album_name = (TextView) findViewById(R.id.name);
        author = (TextView) findViewById(R.id.author);
        year_and_beat_count = (TextView) findViewById(R.id.year_and_beat_count);
        http_link = (TextView) findViewById(R.id.http_link);
        list = (RecyclerView) findViewById(R.id.beats);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        cover = (NetworkImageView) findViewById(R.id.cover);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle("");

        // The launching intent must carry an album_id extra.
        albumId = getIntent().getExtras().getString("album_id");

        data = Data.getInstance(getApplicationContext());

        // Null here means the album is not stored locally.
        looper = data.model.loopers.getById(albumId);

        Downloader downloader = Downloader.getInstance(getApplicationContext());
        // If the shared downloader is already busy with this same album, the screen opens in the
        // downloading state, so the progress bar shows.
        if(downloader.isDownloading() && downloader.getLooper().Id.equals(albumId)){
            downloading = true;
        }

        // Not stored: the activity is both the success and the error listener, and the album's
        // JSON arrives in onResponse.
        if(looper==null) {
            // Get and show
            String url = TableBeats.server("http://core.api.example/Data/GetAlbum/") + albumId;
            RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url , this, this);
            requestQueue.add(jsonArrayRequest);
        }else{
            // Already downloaded; show
            isDownloaded = true;
            setupView();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // manipulate the Menu and return true to show it

        // if downloading disable everything
        if(downloading){
            // This runs after onCreateOptionsMenu inflates play, delete and download, and again
            // after each invalidateOptionsMenu. Removing items therefore only hides them for the
            // current state.
            menu.removeItem(R.id.play);
            menu.removeItem(R.id.delete);
            menu.removeItem(R.id.download);

            progressBar.setVisibility(View.VISIBLE);
        }else {
            // manipulate buttons
            if (!isDownloaded) {
                // Not downloaded and not downloading: only download remains. Downloaded: play and
                // delete remain.
                menu.removeItem(R.id.play);
                menu.removeItem(R.id.delete);
            } else {
                menu.removeItem(R.id.download);
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:

                NavUtils.navigateUpFromSameTask(this);
                return true;

            // play from my library
            case R.id.play:

                // Playback happens in MainActivity; the action and extras tell it to load this
                // album from the library and start at once.
                Intent playIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                playIntent.setAction("play_from_library");
                playIntent.putExtra("album_id", looper.Id);
                playIntent.putExtra("player_autostart", true);
                startActivity(playIntent);
                return true;
            case R.id.download:
                Downloader downloader = Downloader.getInstance(getApplicationContext());
                // Only one download runs at a time across the app, since the Downloader is a
                // shared instance.
                if(downloader.isDownloading()){
                    Toast.makeText(getApplicationContext(), "Please wait until current download has finished", Toast.LENGTH_LONG).show();
                }else{
                    downloader.setLooper(looper);
                    downloader.download();
                    // Switches to the downloading state and rebuilds the menu so every item is
                    // hidden until the saved broadcast arrives.
                    downloading = true;
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.delete:
                // The delete runs only if the user taps DELETE within the snackbar's time;
                // otherwise nothing changes.
                Snackbar snackbar = Snackbar.make(list, "Are you sure?", Snackbar.LENGTH_LONG)
                        .setAction("DELETE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Downloader downloader = Downloader.getInstance(getApplicationContext());
                                downloader.delete(looper);
                                invalidateOptionsMenu();
                                isDownloaded = false;
                                // Without the local copy, the rows stop offering add-to-playlist.
                                adapter.setShowAddToPlaylist(isDownloaded);
                                adapter.notifyDataSetChanged();

                                // Other screens listening locally are told which album was
                                // removed.
                                Intent intent = new Intent("intent_filter_looper_deleted");
                                intent.putExtra("album_id", looper.Id);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        });
                snackbar.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONArray array = (JSONArray)response;
            // Expects an array whose first element is the album. An empty array throws
            // JSONException, which is only logged, so the screen stays unfilled.
            JSONObject obj = array.getJSONObject(0);
            looper = Looper.fromJSONObject(obj);
            setupView();

        } catch (JSONException e) {
            Log.e("TAG", e.toString());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors are only logged; the views stay empty.
        Log.e("TAG", error.toString());
    }

    private void setupView(){

        // The cover URL is the base passed through TableBeats.server with the album's image name
        // appended.
        String IMAGE_URL = TableBeats.server("https://s3-eu-west-1.amazonaws.com/media-bucket/")+looper.AlbumImage;
        Context context = getApplicationContext();
        RequestQueue q = MySingleton.getInstance(context).getRequestQueue();

        // Each call builds its own bitmap cache sized by LruBitmapCache.getCacheSize.
        ImageLoader.ImageCache imageCache = new LruBitmapCache(LruBitmapCache.getCacheSize(context));
        ImageLoader mImageLoader = new ImageLoader(q, imageCache);
        cover.setImageUrl(IMAGE_URL, mImageLoader);

        getSupportActionBar().setTitle(looper.Name);

        album_name.setText(looper.Name);
        author.setText(looper.Author);
        // A year Y and 12 beats give "Y • 12 beats".
        year_and_beat_count.setText(looper.Year+" • "+looper.Beats.size()+" beats");

        http_link.setText(looper.Description);
        // A description of "-" means there is no link, so the view is removed from the layout.
        if(looper.Description.equals("-")){
            http_link.setVisibility(View.GONE);
        }

        adapter = new BeatsSingleRecycleAdapter(looper.Beats);

        // Rows show add-to-playlist only for stored albums, because playlists refer to local
        // beats.
        adapter.setShowAddToPlaylist(isDownloaded);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        list.setLayoutManager(mLayoutManager);
        list.setHasFixedSize(true);
        // Nested scrolling is turned off on the list.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, Bundle bundle) {

        switch(view.getId()){
            case R.id.beat_name:

                // Tapping a beat name plays it only when the album is stored locally.
                if(isDownloaded){

                    bundle.putString("album_id", looper.Id);
                    bundle.putBoolean("player_autostart", true);

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setAction("play_from_library");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.add_to_playlist:
                Intent intent = new Intent(getApplicationContext(), PlaylistListDialog.class);
                intent.putExtras(bundle);
                // The picker's result returns to onActivityResult under
                // REQUEST_CODE_PICK_PLAYLIST.
                startActivityForResult(intent, TableBeats.REQUEST_CODE_PICK_PLAYLIST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(requestCode==TableBeats.REQUEST_CODE_PICK_PLAYLIST){
            if(resultCode==RESULT_OK){

                Bundle bundle = intent.getExtras();
                // Example: playlist_position 2 and beat_position 0 append the album's first beat
                // to the third playlist.
                int playlist_position = bundle.getInt("playlist_position");
                int beats_position = bundle.getInt("beat_position");

                Playlist playlist = data.model.playlists.get(playlist_position);
                playlist.beats.add(looper.Beats.get(beats_position));
                // Persists the changed playlists so the addition survives restarts.
                data.save();

                Toast.makeText(getApplicationContext(), "Added to playlist", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered from onStart to onStop, so save broadcasts that arrive while stopped are
        // missed; onCreate's downloader check covers a download still in progress on return.
        receiver = new LooperSavedReceiver();
        IntentFilter filter = new IntentFilter("intent_filter_looper_saved");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Reacts to the local "looper saved" broadcast that follows a finished download.
     */
    public class LooperSavedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String id = intent.getStringExtra("album_id");
            // Broadcasts for other albums are ignored.
            if(id.equals(albumId)) {
                // The menu is rebuilt and the flags move from downloading to downloaded, so play
                // and delete become available.
                invalidateOptionsMenu();
                downloading = false;
                isDownloaded = true;
                // INVISIBLE keeps the progress bar's space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
                adapter.setShowAddToPlaylist(isDownloaded);
                adapter.notifyDataSetChanged();

                Toast.makeText(getApplicationContext(), "Download finished. Enjoy!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
