/*
 * Tests the coverflow adapter with a three-looper library in a plain RecyclerView. Mapping a
 * looper to its adapter position and back through getRealPosition must give its library index, and
 * a looper-deleted broadcast must refresh the adapter while it is set on a list, but not after it
 * is removed.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.utils.Data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LibraryCoverflowAdapterTest extends AppTest {

    /**
     * Counts the adapter's onChanged calls.
     */
    private int changes;

    @Test
    public void theEndlessCoverflowFindsEachLooperAndFollowsTheLibraryWhileShown() throws Exception {
        library("101", "102", "103");
        LibraryCoverflowAdapter adapter = new LibraryCoverflowAdapter(app, null);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
        for (int i = 0; i < 3; i++) {
            // For i from 0 to 2, looper i's adapter position maps back to i.
            assertEquals(i, adapter.getRealPosition(adapter.getAdapterPosition(data.model.loopers.get(i))));
        }

        data.model.loopers.clear();
        deleted();
        assertEquals(1, changes);
        assertEquals(0, adapter.getItemCount());

        // Once the adapter is detached, the next broadcast leaves changes at 1.
        list.setAdapter(null);
        deleted();
        assertEquals(1, changes);
    }

    private void deleted() {
        // Idling the main looper after sending lets the receiver run before the counts are
        // checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Data.INTENT_FILTER_LOOPER_DELETED));
        shadowOf(getMainLooper()).idle();
    }
}
