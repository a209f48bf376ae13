package se.syvaza.tablebeats2.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.utils.Data;

public class SimpleLibraryCoverflowAdapter extends SimpleCoverflowAdapter {

    public SimpleLibraryCoverflowAdapter(Context context, final Looper active_looper) {

        final Data data = Data.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_looper_saved");
        filter.addAction("intent_filter_looper_deleted");

        // Rebuild the covers whenever a looper is saved or deleted
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setCovers(data.model.loopers, active_looper);
            }
        }, filter);

        setCovers(data.model.loopers, active_looper);
    }

    private void setCovers(Loopers loopers, Looper active_looper) {
        covers.clear();

        for(int i = 0; i < loopers.size(); i++) {
            Looper looper = loopers.get(i);
            if(active_looper != null && active_looper.Id.equals(looper.Id)) {
                starting_position = i;
            }
            Cover cover = new Cover();
            cover.cover = looper.AlbumImage;
            cover.album_id = looper.Id;
            cover.id = looper.Id;
            covers.add(cover);
        }
    }

    // Counts the matching cover itself, so the result is one past its index
    public int getAdapterPosition(Looper looper) {
        int position = 0;
        for(Cover cover : covers) {
            position = position + 1;
            if(cover.id.equals(looper.Id)) {
                return position;
            }
        }
        return position;
    }

}
