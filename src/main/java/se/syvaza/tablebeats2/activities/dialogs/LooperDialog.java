/*
 * Shows one looper's details and its beats as a numbered list: cover image, name, author, year
 * with beat count and description. The looper is looked up by the "album_id" extra. onCreate binds
 * the views and loads the looper from the shared Data model, then setupView fills them. The looper
 * stays in a field so the click handler can add its Id to the result. Tapping a beat name returns
 * an intent with the action "play_from_library" carrying the beat position, the autostart flag and
 * the album id, then closes the dialog.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.FullscreenActivity;
import se.syvaza.tablebeats2.adapters.BeatsSingleRecycleAdapter;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.LruBitmapCache;
import se.syvaza.tablebeats2.utils.MySingleton;
import se.syvaza.tablebeats2.utils.TableBeats;

public class LooperDialog extends FullscreenActivity implements OnRecyclerItemClick {
    private TextView album_name;
    private TextView author;
    private TextView year_and_beat_count;
    private TextView http_link;
    private RecyclerView list;
    private NetworkImageView cover;

    private Data data;
    private Looper looper;
    private BeatsSingleRecycleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looper_dialog);

        album_name = (TextView) findViewById(R.id.name);
        author = (TextView) findViewById(R.id.author);
        year_and_beat_count = (TextView) findViewById(R.id.year_and_beat_count);
        http_link = (TextView) findViewById(R.id.http_link);
        list = (RecyclerView) findViewById(R.id.beats);
        cover = (NetworkImageView) findViewById(R.id.cover);

        Bundle extras = getIntent().getExtras();
        String album_id = extras.getString("album_id");

        data = Data.getInstance(getApplicationContext());
        // Kept in a field because both setupView and onRecyclerItemClick read it after onCreate
        // returns.
        looper = data.model.loopers.getById(album_id);

        setupView();
    }

    private void setupView() {
        String IMAGE_URL = TableBeats.server("https://media.example/covers/") + looper.AlbumImage;
        Context context = getApplicationContext();
        RequestQueue q = MySingleton.getInstance(context).getRequestQueue();
        // The cover is fetched through the request queue held by MySingleton, with a bitmap cache
        // sized by LruBitmapCache.getCacheSize for this loader.
        ImageLoader.ImageCache imageCache = new LruBitmapCache(LruBitmapCache.getCacheSize(context));
        ImageLoader mImageLoader = new ImageLoader(q, imageCache);
        cover.setImageUrl(IMAGE_URL, mImageLoader);

        album_name.setText(looper.Name);
        author.setText(looper.Author);
        // For a looper with 12 beats this shows its Year followed by " • 12 beats".
        year_and_beat_count.setText(looper.Year + " • " + looper.Beats.size() + " beats");
        http_link.setText(looper.Description);

        // A description of exactly "-" hides the link line instead of showing a lone dash.
        if (looper.Description.equals("-")) http_link.setVisibility(View.GONE);

        // setShowAddToPlaylist is not called here, so the add-to-playlist icons stay hidden and
        // only beat-name taps reach onRecyclerItemClick.
        adapter = new BeatsSingleRecycleAdapter(looper.Beats);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        list.setLayoutManager(mLayoutManager);
        list.setHasFixedSize(true);
        // With nested scrolling off, the list moves with its enclosing scrolling layout rather
        // than scrolling by itself; fixed size lets RecyclerView skip re-measuring when items
        // change.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, Bundle data) {
        switch (view.getId()) {
            case R.id.beat_name:
                // The adapter's bundle already holds "beat_position" and "player_autostart" true;
                // adding the album id lets the receiver find which looper the position belongs to.
                data.putString("album_id", looper.Id);

                Intent intent = new Intent();
                // No target component is set; the receiver of the result tells it apart by this
                // action string.
                intent.setAction("play_from_library");
                intent.putExtras(data);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
