/*
 * Callbacks through which an organizer reports mode selection, adapter activation, and the asc
 * feature being activated, paused or deactivated.
 */
package se.syvaza.tablebeats2.interfaces;

import se.syvaza.tablebeats2.adapters.SimpleCoverflowAdapter;

public interface OrganizerCallbacks {

    public void onModeSelected(int mode);
    public void onModeActivated(SimpleCoverflowAdapter adapter);
    public void onAscDeactivated();
    public void onAscActivated(boolean faster,int interval);
    public void onAscPaused();
}
