/*
 * Lists the sessions by name and reports a tapped row's position to the hosting activity. The
 * listener is taken from the parent's context when a row view is created, and each bind builds a
 * Bundle holding that row's session position for its click.
 */
package se.syvaza.tablebeats2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.syvaza.tablebeats2.entities.Sessions;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;
import se.syvaza.tablebeats2.utils.TableBeats;

public class SessionRecycleAdapter extends RecyclerView.Adapter<SessionRecycleAdapter.ViewHolder> {

    private Sessions sessions;
    private OnRecyclerItemClick listener = null;

    public SessionRecycleAdapter(Sessions sessions) {
        this.sessions = sessions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // Stays null if the context does not implement OnRecyclerItemClick, and then taps do
        // nothing.
        if (context instanceof OnRecyclerItemClick) {
            listener = (OnRecyclerItemClick) context;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(sessions.get(position).name);

        // A new Bundle per bind, so a recycled view carries the position of the row it now shows.
        final Bundle bundle = new Bundle();
        bundle.putInt(TableBeats.INTENT_EXTRA_SESSION_POSITION, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecyclerItemClick(v, bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ViewHolder(View view) {
            super(view);
            // text1 is the single TextView in android.R.layout.simple_list_item_1.
            name = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
