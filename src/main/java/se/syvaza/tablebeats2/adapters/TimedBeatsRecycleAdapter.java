/*
 * Lists beats with their looper's network cover, a "name by author" tag and a formatted time, and
 * forwards taps to the hosting context. Each bind looks up the beat's looper in Data by album_id
 * and loads its cover through a newly built ImageLoader. The name, cover and tag share one click
 * handler and the time has another. Both send the bound position as "beat_position" along with the
 * tapped view, so the receiver tells them apart by the view.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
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

public class TimedBeatsRecycleAdapter extends RecyclerView.Adapter<TimedBeatsRecycleAdapter.ViewHolder> {

    private Beats beats;
    /**
     * Overwritten on every bind, so it holds the last bound beat, not any particular row's.
     */
    private Beat beat;
    private OnRecyclerItemClick listener = null;
    private Context context;

    public TimedBeatsRecycleAdapter(Beats beats) {
        this.beats = beats;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and listener are taken again from the parent each time a holder is created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_beat, parent, false);
        ViewHolder holder = new ViewHolder(view);
        if (context instanceof OnRecyclerItemClick) {
            listener = (OnRecyclerItemClick)context;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        beat = beats.get(position);

        Data data = Data.getInstance(context);
        // The looper's AlbumImage, Name and Author are read directly, so this lookup must find a
        // looper for the beat's album_id.
        Looper looper = data.model.loopers.getById(beat.album_id);

        // Uses the same address scheme: the TableBeats.server value for the covers base followed
        // by AlbumImage.
        String IMAGE_URL = TableBeats.server("https://media.example/covers/") + looper.AlbumImage;
        RequestQueue mRequestQueue = MySingleton.getInstance(context).getRequestQueue();

        // Each bind builds a new ImageLoader with its own LruBitmapCache sized by
        // LruBitmapCache.getCacheSize; only the request queue from MySingleton is shared.
        ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(LruBitmapCache.getCacheSize(context)));
        holder.looper_cover.setImageUrl(IMAGE_URL, mImageLoader);

        holder.beat_name.setText(beat.Name);
        holder.looper_tag.setText(looper.Name + " by " + looper.Author);

        // Visibility is set explicitly so a recycled holder always shows the time.
        holder.time.setVisibility(View.VISIBLE);
        holder.time.setText(beat.getFormattedTime());

        final Bundle bundle = new Bundle();
        bundle.putInt("beat_position", position);

        View.OnClickListener startMusic = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRecyclerItemClick(v, bundle);
                }
            }
        };

        // Has the same body as startMusic, so the tapped time view is the only thing the receiver
        // sees differently.
        View.OnClickListener editTime = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRecyclerItemClick(v, bundle);
                }
            }
        };

        holder.beat_name.setOnClickListener(startMusic);
        holder.looper_cover.setOnClickListener(startMusic);
        holder.looper_tag.setOnClickListener(startMusic);

        holder.time.setOnClickListener(editTime);
    }

    @Override
    public int getItemCount() {
        return beats.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are found once per holder in list_item_beat.
         */
        public TextView beat_name;
        public NetworkImageView looper_cover;
        public TextView looper_tag;
        public TextView time;

        public ViewHolder(View view) {
            super(view);
            beat_name = (TextView) view.findViewById(R.id.beat_name);
            looper_tag = (TextView) view.findViewById(R.id.looper_tag);
            looper_cover = (NetworkImageView) view.findViewById(R.id.looper_cover);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

}
