/*
 * Runs a two-step picker: first a list of offline loopers, then the beats of the chosen looper,
 * returning the chosen beat to the caller. Both steps are fragments placed in R.id.coordinator.
 * Their taps come back through onRecyclerItemClick and are told apart by the clicked view's id.
 * The album_position field carries the looper choice from the first step to the second, because
 * the beat bundle holds only the beat position.
 */
package se.syvaza.tablebeats2.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.activities.FullscreenActivity;
import se.syvaza.tablebeats2.activities.SessionActivity;
import se.syvaza.tablebeats2.fragments.BeatListFragment;
import se.syvaza.tablebeats2.fragments.OfflineLooperListFragment;
import se.syvaza.tablebeats2.interfaces.OnRecyclerItemClick;

public class PlaylistAddBeatDialog extends FullscreenActivity implements OnRecyclerItemClick {
    int album_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_add_beat);

        if (savedInstanceState != null) {
            // The fragments come back by themselves after a rotation
            album_position = savedInstanceState.getInt("album_position");
            return;
        }

        OfflineLooperListFragment fragment = OfflineLooperListFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.coordinator, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("album_position", album_position);
    }

    @Override
    public void onRecyclerItemClick(View view, Bundle data) {
        switch (view.getId()) {
            case R.id.looper:
                album_position = data.getInt("album_position");
                // The beat list fragment is built for the looper at this position, so its beat
                // positions refer to that looper's Beats.
                BeatListFragment fragment = BeatListFragment.newInstance(album_position);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.coordinator, fragment);
                // Putting the swap on the back stack makes Back return to the looper list instead
                // of closing the dialog.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;

            case R.id.beat:
                // Reuses the position stored by the earlier looper tap, since the beat row's
                // bundle only knows its index within that looper.
                data.putInt("album_position", album_position);

                Intent intent = new Intent(getApplicationContext(), SessionActivity.class);
                intent.putExtras(data);

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
