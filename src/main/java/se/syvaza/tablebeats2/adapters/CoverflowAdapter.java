/*
 * Shows an endless horizontal list of covers. It reports Integer.MAX_VALUE items and maps each
 * adapter position onto the covers list by modulo, so scrolling in either direction cycles through
 * the same images. Subclasses fill covers and starting_position. getStartingPosition and
 * getAdapterPosition then search from 1073741823 upward for an adapter position whose cover has a
 * matching id, so the view can open there with room to scroll both ways. Taps send the adapter
 * position, the wrapped position and the album id to a context implementing OnRecyclerItemClick.
 * With no covers it reports no items.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.Data;

public class CoverflowAdapter extends RecyclerView.Adapter<CoverflowAdapter.ViewHolder> {
    private OnRecyclerItemClick listener = null;
    private Context context;
    private Data data;

    /**
     * An index into covers, not an adapter position; getStartingPosition converts it.
     */
    public int starting_position;

    public class Cover {
        public String cover;
        public String tag;
        public String id;
        public String album_id;
    }

    protected ArrayList<Cover> covers = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;

        public ViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent only and reused for every later holder.
        if (context == null) this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_looper_cover, parent, false);
        ViewHolder holder = new ViewHolder(view);

        if (context instanceof OnRecyclerItemClick) {
            this.listener = (OnRecyclerItemClick) context;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With 5 covers, adapter position 12 maps to cover 2; covers must hold at least one entry
        // for the modulo.
        int real_position = position % covers.size();
        Cover cover = covers.get(real_position);

        // The cover name is read as a file in the app's private files directory and decoded on the
        // binding thread; decodeFile returns null for a missing file, which leaves the image
        // empty.
        String path = context.getFilesDir() + "/" + cover.cover;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        holder.cover.setImageBitmap(bitmap);

        final Bundle data = new Bundle();
        data.putInt("adapter_position", position);
        // Both positions are sent: the adapter position locates the view in the endless list, the
        // wrapped one locates the cover.
        data.putInt("cover_position", real_position);
        data.putString("album_id", cover.album_id);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecyclerItemClick(v, data);
                }
            }
        });
    }

    // Endless list: positions wrap around the covers
    @Override
    public int getItemCount() {
        return covers.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public Cover getItem(int position) {
        return covers.get(
                getRealPosition(position)
        );
    }

    public int getRealPosition(int position) {
        return position % covers.size();
    }

    public int getStartingPosition() {
        Cover first_cover = covers.get(starting_position);
        // The local starting_position hides the field read on the line above. With 5 covers,
        // 1073741823 % 5 is 3, so the search begins at cover 3, and a target of cover 0 is found
        // at 1073741825.
        int starting_position = 1073741823;
        // The loop spans covers.size() + 1 positions, enough to meet every cover once; if no id
        // matches, it returns max_position.
        int max_position = starting_position + covers.size() + 1;

        int i;
        for (i = starting_position; i < max_position; i++) {
            Cover cover = getItem(i);
            if (cover.id.equals(first_cover.id)) {
                break;
            }
        }
        return i;
    }

    /**
     * Finds the beat's index by id, then converts it; the beat must be among the covers, because
     * an index equal to covers.size() cannot be looked up.
     */
    public int getAdapterPosition(Beat beat) {
        int index;
        for(index = 0; index < covers.size(); index++) {
            Cover cover = covers.get(index);
            if(cover.id.equals(beat.Id)) break;
        }
        return getAdapterPosition(index);
    }

    /**
     * Uses the same forward search as getStartingPosition, but for a given cover index; with
     * duplicate ids it returns the first matching position from 1073741823 on.
     */
    public int getAdapterPosition(int real_position) {
        Cover first_cover = covers.get(real_position);
        int starting_position = 1073741823;
        int max_position = starting_position + covers.size() + 1;

        int i;
        for (i = starting_position; i < max_position; i++) {
            Cover cover = getItem(i);
            if (cover.id.equals(first_cover.id)) {
                break;
            }
        }
        return i;
    }
}
