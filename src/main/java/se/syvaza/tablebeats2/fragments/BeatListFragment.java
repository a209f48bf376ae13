/*
 * Shows one album's beats in a vertical list: the album's index comes in through the fragment
 * arguments, is resolved against the shared Data model in onCreate, and that album's Beats list
 * feeds the adapter in onCreateView.
 */
package se.syvaza.tablebeats2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.adapters.BeatsRecycleAdapter;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.utils.Data;

public class BeatListFragment extends Fragment {

    private Looper looper;
    private Data data;

    public static BeatListFragment newInstance(int album_position){
        BeatListFragment fragment = new BeatListFragment();

        Bundle arguments = new Bundle();
        // The framework keeps arguments across recreation, which constructor parameters would not
        // survive.
        arguments.putInt("album_position", album_position);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstancesState){
        super.onCreate(savedInstancesState);
        data = Data.getInstance(getContext());
        int position = this.getArguments().getInt("album_position");
        // The index must still be valid in data.model.loopers at this point; an out-of-range value
        // throws here.
        looper = data.model.loopers.get(position);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState){

        // The adapter gets the album's own list, not a copy, so it shows whatever that list holds.
        final BeatsRecycleAdapter adapter = new BeatsRecycleAdapter(looper.Beats);

        final View view = inflater.inflate(R.layout.fragment_beat_list, container, false);

        final RecyclerView list = (RecyclerView) view.findViewById(R.id.list);

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setHasFixedSize(true);

        list.setAdapter(adapter);

        return view;
    }
}
