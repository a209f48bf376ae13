/*
 * A list of beats with lookup by Id and a copy that holds the same Beat objects, not clones.
 */
package se.syvaza.tablebeats2.entities;

import java.util.ArrayList;

public class Beats extends ArrayList<Beat> {

    public Beat getById(String id){
        Beat r_beat = null;

        for(Beat beat : this){
            if(beat.Id.equals(id)){
                r_beat = beat;
                break;
            }
        }
        // Returns null when no beat has the id.
        return r_beat;
    }

    public Beats copy(){
        final Beats beats = new Beats();

        for(Beat beat : this){
            beats.add(beat);
        }

        return beats;
    }
}
