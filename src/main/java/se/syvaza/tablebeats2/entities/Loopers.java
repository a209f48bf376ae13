/*
 * A list of albums matched by Id rather than by object identity.
 */
package se.syvaza.tablebeats2.entities;

import java.util.ArrayList;

public class Loopers extends ArrayList<Looper> {

    /**
     * Two Looper objects with equal Id count as the same, so a freshly parsed copy of a stored
     * album is found.
     */
    @Override
    public boolean contains(Object object){
        // Any argument that is not a Looper throws ClassCastException here.
        final Looper compare = (Looper)object;

        final String id = compare.Id;

        boolean value = false;
        for(int i=0;i<this.size();i++){
            final Looper looper = this.get(i);

            if(looper.Id.equals(id)){
                value = true;
                break;
            }
        }
        return value;
    }

    /**
     * Returns the first album with the id, or null when none has it.
     */
    public Looper getById(String id) {
        Looper r_looper = null;

        for(Looper looper : this){
            if (looper.Id.equals(id)) {
                r_looper = looper;
                break;
            }
        }
        return r_looper;
    }

    public int getAlbumPosition(String album_id) {
        // Stays 0 when no album matches, so a missing id looks the same as a match at the first
        // position.
        int r_album_position = 0;

        for(int i=0; i<this.size();i++){
             final Looper looper = this.get(i);

            if (looper.Id.equals(album_id)) {
                r_album_position = i;
                break;
            }
        }
        return r_album_position;
    }
}
