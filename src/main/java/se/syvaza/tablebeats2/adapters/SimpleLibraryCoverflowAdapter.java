/*
 * Builds one cover per looper in Data and keeps the list current by listening for local saved and
 * deleted broadcasts. The receiver is registered in the constructor, unregistered and
 * re-registered on attach, and removed on detach. Each broadcast rebuilds the covers and refreshes
 * the whole list.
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

public class SimpleLibraryCoverflowAdapter extends SimpleCoverflowAdapter {

    private IntentFilter filter = new IntentFilter();
    /**
     * Kept in a field so the same receiver instance can be unregistered and registered again.
     */
    private BroadcastReceiver receiver;

    public SimpleLibraryCoverflowAdapter(Context context, final Looper active_looper) {

        final Data data = Data.getInstance(context);
        filter.addAction("intent_filter_looper_saved");
        filter.addAction("intent_filter_looper_deleted");

        // Rebuild the covers whenever a looper is saved or deleted, until the list lets go of them
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setCovers(data.model.loopers, active_looper);
                notifyDataSetChanged();
            }
        }, filter);

        // The initial fill also sets starting_position to the active looper's index.
        setCovers(data.model.loopers, active_looper);
    }

    private void setCovers(Loopers loopers, Looper active_looper) {
        covers.clear();

        for(int i = 0; i < loopers.size(); i++) {
            Looper looper = loopers.get(i);
            // starting_position keeps its previous value when active_looper is null or absent;
            // with loopers [x, y, z] and y active it becomes 1.
            if(active_looper != null && active_looper.Id.equals(looper.Id)) {
                starting_position = i;
            }
            Cover cover = new Cover();
            cover.cover = looper.AlbumImage;
            // Both ids hold the looper Id, so lookups by id and by album_id agree.
            cover.album_id = looper.Id;
            cover.id = looper.Id;
            covers.add(cover);
        }
    }

    /**
     * Returns covers.size() when no cover has the looper's Id.
     */
    public int getAdapterPosition(Looper looper) {
        int position = 0;
        for(Cover cover : covers) {
            if(cover.id.equals(looper.Id)) {
                return position;
            }
            position = position + 1;
        }
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Unregistering first keeps the receiver, already added by the constructor, from being
        // registered twice.
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(receiver);
    }

}
