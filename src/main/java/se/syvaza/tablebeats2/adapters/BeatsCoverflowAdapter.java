/*
 * Fills the coverflow with one cover per beat in the given list. Each cover shows its looper's
 * album image and is tagged with the beat's name, id and album id. starting_position is an index
 * into covers that getStartingPosition later maps to a position in the endless adapter.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Beats;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.utils.Data;

public class BeatsCoverflowAdapter extends CoverflowAdapter {
    public BeatsCoverflowAdapter(Context context, Beats beats, int beat_position) {
        starting_position = beat_position;
        Data data = Data.getInstance(context);

        for(Beat beat : beats) {
            // Each beat's looper is looked up by album_id in the shared model so the cover image
            // comes from the looper, not the beat.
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
