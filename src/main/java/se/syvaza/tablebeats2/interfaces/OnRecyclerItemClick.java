/*
 * Callback receiving a clicked recycler item's view and an argument bundle.
 */
package se.syvaza.tablebeats2.interfaces;

import android.os.Bundle;
import android.view.View;

public interface OnRecyclerItemClick {
    public void onRecyclerItemClick(View v, Bundle args);
}
