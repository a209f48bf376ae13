/*
 * Fills the coverflow with every looper in the shared model, one cover per looper keyed by its Id.
 * When an active looper is given, the list starts on it. A local broadcast receiver rebuilds the
 * covers whenever a looper is saved or deleted, so the list follows the model.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.utils.Data;

public class LibraryCoverflowAdapter extends CoverflowAdapter {
    private IntentFilter intent_filter = new IntentFilter();
    private BroadcastReceiver receiver;

    public LibraryCoverflowAdapter(final Context context, final Looper active_looper) {
        final Data data = Data.getInstance(context);

        // Build intent filter so this adapter will receive broadcasted updates to the data
        intent_filter.addAction("intent_filter_looper_saved");
        intent_filter.addAction("intent_filter_looper_deleted");

        // Register the broadcast receiver, so this adapter listens to intents until the list lets go
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Data has changed, rebuild the covers
                setCovers(data.model.loopers, active_looper);
                notifyDataSetChanged();
            }
        }, intent_filter);

        setCovers(data.model.loopers, active_looper);
    }

    private void setCovers(Loopers loopers, Looper active_looper) {
        // Cleared first so a rebuild after a broadcast replaces the covers instead of appending
        // duplicates.
        covers.clear();
        for (int i = 0; i < loopers.size(); i++) {
            Looper looper = loopers.get(i);

            if (active_looper != null) {
                // If the active looper is not in the list, starting_position keeps its previous
                // value, which is 0 on the first build.
                if (active_looper.Id.equals(looper.Id)) starting_position = i;
            }
            Cover cover = new Cover();
            cover.cover = looper.AlbumImage;
            cover.album_id = looper.Id;
            cover.id = looper.Id;

            covers.add(cover);
        }
    }

    /**
     * Searches from 1073741823 up for the adapter position whose cover is the looper's, as
     * getAdapterPosition(int) does; with no match the result is 1073741823 plus the cover count.
     */
    public int getAdapterPosition(Looper looper) {
        int starting_position = 1073741823;
        for(Cover cover : covers) {
            if (getItem(starting_position).id.equals(looper.Id)) break;
            starting_position++;
        }
        return starting_position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(receiver, intent_filter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(receiver);
    }
}
