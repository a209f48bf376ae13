/*
 * Binds a numbered list of the beats in one looper. Each row shows its 1-based index and the beat
 * name. Tapping the name, or the add-to-playlist icon when it is enabled, sends the same bundle
 * with the position and autostart true to the hosting context if it implements
 * OnRecyclerItemClick. The receiver tells the two taps apart by the clicked view's id.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;

public class BeatsSingleRecycleAdapter extends RecyclerView.Adapter<BeatsSingleRecycleAdapter.ViewHolder> {
    private OnRecyclerItemClick listener = null;

    private Beats beats;
    private Context context;

    private boolean show_add_to_playlist = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView count;
        public TextView beat_name;
        public ImageView add_to_playlist;

        public ViewHolder(View view) {
            super(view);
            count = (TextView) view.findViewById(R.id.count);
            beat_name = (TextView) view.findViewById(R.id.beat_name);
            add_to_playlist = (ImageView) view.findViewById(R.id.add_to_playlist);
        }
    }

    public BeatsSingleRecycleAdapter(Beats beats) {
        this.beats = beats;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their icon state until
     * they are rebound.
     */
    public void setShowAddToPlaylist(boolean v) {
        show_add_to_playlist = v;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_beat_single, parent, false);
        ViewHolder holder = new ViewHolder(view);

        if (context instanceof OnRecyclerItemClick) {
            this.listener = (OnRecyclerItemClick) context;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Beat beat = beats.get(position);

        // Positions start at 0, so the first row shows "1".
        holder.count.setText(String.valueOf(position + 1));
        holder.beat_name.setText(beat.Name);

        final Bundle data = new Bundle();
        data.putInt("beat_position", position);
        // Asks the receiver to start playback at once when this bundle is used to play the beat.
        data.putBoolean("player_autostart", true);

        holder.beat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecyclerItemClick(view, data);
                }
            }
        });

        // Both branches set visibility because holders are recycled, and a reused row may still
        // carry the other state.
        if (show_add_to_playlist) {
            holder.add_to_playlist.setVisibility(View.VISIBLE);
            holder.add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Sends the same bundle as the name tap; only view.getId() distinguishes
                        // the icon from the name.
                        listener.onRecyclerItemClick(view, data);
                    }
                }
            });
        } else {
            holder.add_to_playlist.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return beats.size();
    }
}
