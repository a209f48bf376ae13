/*
 * Binds beat rows showing the beat name, "looper by author" and, optionally, the looper's cover.
 * The click listener is the hosting context when it implements OnRecyclerItemClick, picked up as
 * view holders are created. Each row's click passes a fresh bundle with its position as
 * "beat_position". The Beats list is held by reference and read by position in both binding and
 * counting.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.LruBitmapCache;
import se.syvaza.tablebeats2.utils.MySingleton;
import se.syvaza.tablebeats2.utils.TableBeats;

public class BeatsRecycleAdapter extends RecyclerView.Adapter<BeatsRecycleAdapter.ViewHolder> {
    /**
     * Stays null until onCreateViewHolder sees a context implementing OnRecyclerItemClick; clicks
     * while it is null are ignored.
     */
    private OnRecyclerItemClick listener = null;

    private Beats beats;
    /**
     * Set in onCreateViewHolder and used in onBindViewHolder for the Data lookup and image
     * loading; RecyclerView creates a holder before binding it, so this is set by then.
     */
    private Context context;

    private boolean show_cover = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView beat_name;
        public TextView looper_tag;
        public NetworkImageView looper_cover;

        public ViewHolder(View view) {
            super(view);
            beat_name = (TextView) view.findViewById(R.id.beat_name);
            looper_tag = (TextView) view.findViewById(R.id.looper_tag);
            looper_cover = (NetworkImageView) view.findViewById(R.id.looper_cover);
        }
    }

    public BeatsRecycleAdapter(Beats beats) {
        this.beats = beats;
    }

    public BeatsRecycleAdapter(Beats beats, boolean show_cover) {
        this.beats = beats;
        this.show_cover = show_cover;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_beat, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // The listener is taken from the inflating context, so the adapter works only with hosts
        // that implement the interface themselves.
        if (context instanceof OnRecyclerItemClick) {
            this.listener = (OnRecyclerItemClick) context;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Beat beat = beats.get(position);

        // The row's looper comes from the shared model by the beat's album_id, for both the tag
        // text and the cover.
        Looper looper = Data.getInstance(context).model.loopers.getById(beat.album_id);

        if (show_cover) {
            String IMAGE_URL = TableBeats.server("https://media.example/covers/") + looper.AlbumImage;
            ImageLoader mImageLoader = new ImageLoader(
                    MySingleton.getInstance(context).getRequestQueue(),
                    new LruBitmapCache(LruBitmapCache.getCacheSize(context))
            );
            holder.looper_cover.setImageUrl(IMAGE_URL, mImageLoader);
        } else {
            // show_cover is fixed at construction, so every row takes the same branch and a
            // recycled row never needs its cover shown again.
            holder.looper_cover.setVisibility(View.GONE);
        }

        holder.beat_name.setText(beat.Name);
        // A looper named "Loops" with author "Crew" gives "Loops by Crew".
        holder.looper_tag.setText(looper.Name + " by " + looper.Author);

        final Bundle data = new Bundle();
        // The position is captured at bind time; the same bundle object reaches the listener,
        // which may add more keys such as "album_position".
        data.putInt("beat_position", position);

        View.OnClickListener startMusic = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecyclerItemClick(v, data);
                }
            }
        };
        // The whole row is clickable, and listener is read at click time rather than at bind time.
        holder.itemView.setOnClickListener(startMusic);
    }

    @Override
    public int getItemCount() {
        return beats.size();
    }
}
