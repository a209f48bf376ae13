/*
 * Fragment that only inflates a fixed progress layout, with no state or logic of its own.
 */
package se.syvaza.tablebeats2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.syvaza.tablebeats2.R;

public class IndeterminateProgressFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState){
        // Not attached to the container here; the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_indeterminate_progress, container, false);
    }
}
