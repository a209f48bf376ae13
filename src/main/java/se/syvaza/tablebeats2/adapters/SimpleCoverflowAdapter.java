/*
 * Shows covers as images decoded from files in the app's internal files directory and forwards
 * taps to the hosting context. Subclasses fill the protected covers list and set starting_position
 * in their constructors. This class reads covers for binding, counting and lookup by id.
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

public class SimpleCoverflowAdapter extends RecyclerView.Adapter<SimpleCoverflowAdapter.ViewHolder> {

    private OnRecyclerItemClick listener = null;
    private Context context;
    protected ArrayList<Cover> covers = new ArrayList<>();
    /**
     * Set by subclass constructors, either from a position argument or from the active looper's
     * index.
     */
    public int starting_position;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent and is reused for inflation and file paths.
        if(context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_looper_cover, parent, false);
        ViewHolder holder = new ViewHolder(view);
        if (context instanceof OnRecyclerItemClick) {
            listener = (OnRecyclerItemClick)context;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Cover cover = covers.get(position);
        // The path is the files directory, a slash, then the cover's file name;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // image view empty.
        String path = context.getFilesDir() + "/" + cover.cover;

        Bitmap myBitmap = BitmapFactory.decodeFile(path);
        holder.cover.setImageBitmap(myBitmap);

        final Bundle bundle = new Bundle();
        // Both position keys carry the same value; "album_id" comes from the cover.
        bundle.putInt("adapter_position", position);
        bundle.putInt("cover_position", position);
        bundle.putString("album_id", cover.album_id);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRecyclerItemClick(v, bundle);
                }
            }
        });
    }

    /**
     * Scans linearly by id and returns covers.size() when nothing matches, e.g. ids [a, b, c] give
     * 1 for b and 3 for an unknown id.
     */
    public int getAdapterPosition(Beat beat) {
        int position = 0;
        while(position < covers.size() && !covers.get(position).id.equals(beat.Id)) {
            position = position + 1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        public ViewHolder(View view) {
            super(view);
            cover = (ImageView)view.findViewById(R.id.cover);
        }
    }

    /**
     * Cover is an inner (non-static) class, so each Cover needs an enclosing adapter instance,
     * which the subclasses supply by calling new Cover() inside their own code.
     */
    public class Cover {
        public String cover;
        public String tag;
        public String id;
        public String album_id;
    }

}
