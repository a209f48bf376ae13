/*
 * A list of History entries used as a stack; pop removes and returns the last entry and throws
 * when the list is empty.
 */
package se.syvaza.tablebeats2.entities;

import java.util.ArrayList;

public class Histories extends ArrayList<History> {
    public History pop(){
        History last_item = this.get(this.size()-1);
        this.remove(last_item);
        return last_item;
    }
}
