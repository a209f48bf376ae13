/*
 * Lists albums from the shared Data model and refreshes the list both on resume and when a local
 * broadcast named intent_filter_looper_saved arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, and both refresh paths build a new adapter over data.model.loopers.
 * The RecyclerView is only created in onCreateView, so each refresh depends on that view already
 * existing.
 */
package se.syvaza.tablebeats2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.adapters.LoopersRecycleAdapter;
import se.syvaza.tablebeats2.entities.Loopers;
import se.syvaza.tablebeats2.utils.Data;

public class OfflineLooperListFragment extends Fragment {

    /**
     * Starts empty and is later replaced by the model's list itself, not a copy of it.
     */
    private Loopers loopers = new Loopers();
    private LoopersRecycleAdapter adapter;
    private RecyclerView list;

    public static OfflineLooperListFragment newInstance(){
        OfflineLooperListFragment fragment = new OfflineLooperListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstancesState){
        super.onCreate(savedInstancesState);

        final IntentFilter intentFilter = new IntentFilter("intent_filter_looper_saved");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                receiver,intentFilter
        );
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Paired with the registration in onCreate so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Field initializers run when the fragment is constructed, so this receiver already exists
     * when onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Data data = Data.getInstance(getActivity().getApplicationContext());

            loopers = data.model.loopers;

            adapter = new LoopersRecycleAdapter(loopers);
            list.setAdapter(adapter);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        final Data data = Data.getInstance(getActivity().getApplicationContext());

        loopers = data.model.loopers;

        adapter = new LoopersRecycleAdapter(loopers);
        // onResume runs after onCreateView, so list is set by now.
        list.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState){

        final View view = inflater.inflate(R.layout.fragment_offline_looper_list, container, false);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        list = (RecyclerView) view.findViewById(R.id.list);

        list.setLayoutManager(mLayoutManager);
        // No adapter is set here; the first one comes from onResume.
        list.setHasFixedSize(true);

        return view;
    }

}
