/*
 * Binds a list of loopers to rows that show author, name, beat count, year and a network cover
 * image, and lets each row be played, downloaded or watched while it downloads. The first
 * onCreateViewHolder captures the parent's context, the Data instance and the collection of
 * downloaded loopers. onBindViewHolder then picks one of three row states by checking that
 * collection and the shared Downloader. Taps go to the hosting context when it implements
 * OnRecyclerItemClick, and a local "intent_filter_looper_saved" broadcast moves a downloading row
 * to its play state.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;
import se.syvaza.tablebeats2.utils.Downloader;
import se.syvaza.tablebeats2.utils.MySingleton;
import se.syvaza.tablebeats2.utils.TableBeats;

public class LoopersRecycleAdapter extends RecyclerView.Adapter<LoopersRecycleAdapter.ViewHolder> {

    /**
     * The list being displayed; setLoopers replaces it without calling any notify method.
     */
    private Loopers loopers;
    /**
     * Empty until the first onCreateViewHolder, after which it refers to data.model.loopers and is
     * checked with contains() on every bind.
     */
    private Loopers downloaded_loopers = new Loopers();
    private OnRecyclerItemClick listener;
    private Context context;
    private Data data;

    public LoopersRecycleAdapter(Loopers loopers) {
        this.loopers = loopers;
    }

    public void setLoopers(Loopers loopers) {
        this.loopers = loopers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context, Data and the downloaded collection are resolved once, from the first parent
        // seen; later parents are not consulted for them.
        if(context == null) {
            context = parent.getContext();
            data = Data.getInstance(context);
            downloaded_loopers = data.model.loopers;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_looper, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The listener is set only when the hosting context implements OnRecyclerItemClick;
        // otherwise the null checks in the click handlers drop every tap.
        if (context instanceof OnRecyclerItemClick) {
            listener = (OnRecyclerItemClick)context;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Downloader downloader = Downloader.getInstance(context);
        final Looper looper = loopers.get(position);
        // The cover address is the value TableBeats.server returns for the covers base, followed
        // by the looper's AlbumImage file name.
        String IMAGE_URL = TableBeats.server("https://media.example/covers/") + looper.AlbumImage;
        ImageLoader mImageLoader = MySingleton.getInstance(context).getImageLoader();

        holder.author.setText(looper.Author);
        holder.looper_name.setText(looper.Name);
        // The plural form is chosen by the beat count, and the same count fills the placeholder,
        // so 1 beat selects the singular quantity string and 5 beats the plural one.
        holder.beat_count.setText(context.getResources().getQuantityString(R.plurals.number_of_beats, looper.Beats.size(), looper.Beats.size()));
        holder.published.setText(looper.Year);
        holder.cover.setImageUrl(IMAGE_URL, mImageLoader);

        // Shared by the whole row and the play icon; it sends the looper Id as "album_id" and the
        // bound position as "album_position".
        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("album_id", looper.Id);
                    bundle.putInt("album_position", position);
                    listener.onRecyclerItemClick(v, bundle);
                }
            }
        };

        // Every branch sets the visibility of play, download and the progress bar, because holders
        // are recycled and would otherwise keep icons from a row bound earlier.
        if(downloaded_loopers.contains(looper)) {
            holder.play.setVisibility(View.VISIBLE);
            holder.play.setOnClickListener(clicker);
            holder.download.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (downloader.isDownloading() && downloader.getLooper().equals(looper)) {
            holder.play.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters on the first broadcast, so each receiver handles a
                    // single save event.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    // If the holder has since been rebound to another position, its views now show
                    // a different looper and are left alone.
                    if (holder.getAdapterPosition() != position) return;
                    holder.progressBar.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setOnClickListener(clicker);
                }
            }, new IntentFilter("intent_filter_looper_saved"));
        } else {
            // Neither downloaded nor in progress, so only the download icon is shown.
            holder.progressBar.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one download runs at a time, and a tap during another download just
                    // shows a toast.
                    if (downloader.isDownloading()) {
                        Toast.makeText(context, "Please wait until current download has finished", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The row switches to the spinner before the downloader is pointed at this
                    // looper and started.
                    v.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    downloader.setLooper(looper);
                    downloader.download();
                    // The tapped download icon is already hidden, so on the saved broadcast only
                    // the spinner and play icon need changing.
                    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                            if (holder.getAdapterPosition() != position) return;
                            holder.progressBar.setVisibility(View.GONE);
                            holder.play.setVisibility(View.VISIBLE);
                            holder.play.setOnClickListener(clicker);
                        }
                    }, new IntentFilter("intent_filter_looper_saved"));
                }
            });
        }
        // A whole-row tap uses the same clicker as the play icon, whatever the download state.
        holder.itemView.setOnClickListener(clicker);
    }

    @Override
    public int getItemCount() {
        return loopers.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder from list_item_looper.
         */
        public TextView author;
        public TextView looper_name;
        public NetworkImageView cover;
        public TextView published;
        public TextView beat_count;
        public ImageView play;
        public ImageView download;
        public ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            author = (TextView) view.findViewById(R.id.author);
            looper_name = (TextView) view.findViewById(R.id.looper_name);
            cover = (NetworkImageView) view.findViewById(R.id.networkImageView);
            published = (TextView) view.findViewById(R.id.published);
            beat_count = (TextView) view.findViewById(R.id.beat_count);
            play = (ImageView) view.findViewById(R.id.play);
            download = (ImageView) view.findViewById(R.id.download);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

}
