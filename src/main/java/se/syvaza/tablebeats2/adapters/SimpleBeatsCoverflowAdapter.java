/*
 * Fills the shared coverflow list with one cover per beat, taking the image from the beat's looper
 * in Data and setting the starting position from the argument.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.utils.Data;

public class SimpleBeatsCoverflowAdapter extends SimpleCoverflowAdapter {

    public SimpleBeatsCoverflowAdapter(final Context context, final Beats beats, int beat_position) {

        starting_position = beat_position;

        final Data data = Data.getInstance(context);

        for(Beat beat : beats) {
            // Relies on every beat's album_id resolving to a looper, because its AlbumImage is
            // read at once.
            Looper looper = data.model.loopers.getById(beat.album_id);

            Cover cover = new Cover();
            cover.cover = looper.AlbumImage;
            cover.tag = beat.Name;
            cover.id = beat.Id;
            cover.album_id = beat.album_id;
            covers.add(cover);
        }
    }

}
