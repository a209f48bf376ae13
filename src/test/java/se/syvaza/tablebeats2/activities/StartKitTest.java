/*
 * Starts MainActivity with an empty library and a served start kit, and checks that both start
 * albums, with their clips and covers, are fetched, saved and shown. A "progress" fragment is
 * shown while the download runs and is gone once the library holds two loopers.
 */
package se.syvaza.tablebeats2.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.Host;
import se.syvaza.tablebeats2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartKitTest extends AppTest {

    @Test
    public void anEmptyLibraryDownloadsEveryStartAlbumAndFillsTheCoverflow() throws Exception {
        serve();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        MainActivity main = controller.get();
        // Pending transactions are run so the progress fragment committed during create can be
        // found by its tag.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("progress"));
        controller.start().postCreate(null).resume().visible();

        // Waits until both loopers are in the model before the files and coverflow are checked.
        Host.settle(() -> data.model.loopers.size() == 2);

        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("progress"));
        assertEquals("101", data.model.loopers.get(0).Id);
        assertEquals("102", data.model.loopers.get(1).Id);
        for (String name : new String[]{"101-1.wav", "101-2.wav", "101-3.wav", "101.png", "102-1.wav", "102-2.wav", "102.png"}) {
            // Each clip and cover must exist and be non-empty.
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }
        assertTrue(json().contains("City Pulse"));
        assertEquals(2, main.recycler.getAdapter().getItemCount());
        assertEquals("Morning Groove", text(main, R.id.looper_name));
    }
}
