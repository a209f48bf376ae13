/*
 * Compound view whose floating action button shows a download lifecycle: a download icon when not
 * available, a progress bar while downloading, a brief check mark when finished, a delete icon
 * when available, and nothing while deleting. A tap moves from not available to download start, or
 * from available to delete, and those two states call the registered OnStateChangeListener. The
 * finished state runs a timed sequence on a Handler that ends by switching itself to available;
 * only setState leads from download start to finished.
 */
package se.syvaza.tablebeats2.views;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import se.syvaza.tablebeats2.R;

public class DownloadDoneDelete extends RelativeLayout {

    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_NOT_AVAILABLE = 3;
    public static final int STATE_DOWNLOAD_START = 4;
    public static final int STATE_DOWNLOAD_FINISHED = 5;
    public static final int STATE_DELETE = 6;

    /**
     * Public and starting at NOT_AVAILABLE; the click handler and the delayed progress-bar check
     * both read it.
     */
    public int state = STATE_NOT_AVAILABLE;

    private OnStateChangeListener listener;

    private FloatingActionButton fab;
    private ProgressBar bar;

    public interface OnStateChangeListener {
        void onDownloadStart();
        void onDelete();
    }

    public DownloadDoneDelete(Context context) {
        super(context);
        init(context);
    }

    public DownloadDoneDelete(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public DownloadDoneDelete(Context context, AttributeSet attributeSet, int defstyle) {
        super(context, attributeSet, defstyle);
        init(context);
    }

    private void init(Context context) {

        // Inflating with this as root attaches the layout's views under this view and returns
        // this, which is why the cast to RelativeLayout holds.
        final RelativeLayout view = (RelativeLayout)
                LayoutInflater.from(context)
                        .inflate(R.layout.download_done_delete, this);

        fab = (FloatingActionButton) view.findViewById(R.id.fab_ddd);
        bar = (ProgressBar) view.findViewById(R.id.progress);

        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the two resting states react to taps; taps during download, finished or
                // delete are ignored.
                switch (state) {
                    case STATE_NOT_AVAILABLE: setState(STATE_DOWNLOAD_START); break;
                    case STATE_AVAILABLE: setState(STATE_DELETE); break;

                }
                Log.d("TAG", "CLIEKD FDJFDSFKJ");
            }
        });

    }

    public void start() {

    }

    public void done() {

    }

    public void setState(int ddd_state) {

        // Stored before the switch, so runnables posted by an earlier call compare against the
        // latest state.
        this.state = ddd_state;

        // The no-argument Handler binds to the calling thread's Looper, so setState must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();

        switch(ddd_state) {

            case STATE_AVAILABLE:

                fab.setImageResource(R.drawable.ic_delete_white_24dp);
                fab.show();
                fab.setClickable(true);

                break;

            case STATE_NOT_AVAILABLE:

                fab.setImageResource(R.drawable.ic_file_download_white_24dp);
                fab.show();
                fab.setClickable(true);

                break;

            case STATE_DOWNLOAD_START:

                // Called synchronously, so a listener must be registered before this state is set,
                // whether by code or by a tap.
                listener.onDownloadStart();

                fab.hide();
                fab.setClickable(false);

                // The bar appears only if the state is still DOWNLOAD_START after 500 ms, so a
                // download that finishes sooner never shows it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == STATE_DOWNLOAD_START) bar.setVisibility(VISIBLE);
                    }
                }, 500);

                break;

            case STATE_DOWNLOAD_FINISHED:

                // The button stays non-clickable from download start until AVAILABLE enables it
                // again.
                fab.setImageResource(R.drawable.ic_done_white_24dp);
                fab.show();

                // Hide progress bar
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(INVISIBLE);
                    }
                }, 300);

                // Hide done image
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fab.hide();
                    }
                }, 1000);

                // Set as available
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1.5 s after the finished state was set even if another state was
                        // set in between, leaving the delete icon shown and the button clickable.
                        setState(STATE_AVAILABLE);
                    }
                }, 1500);

                break;

            case STATE_DELETE:

                // The state stays DELETE after onDelete fires 500 ms later, so the button stays
                // hidden and taps are ignored until setState is called again.
                fab.hide();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDelete();
                    }
                }, 500);

                break;

        }
    }

    public void setOnStateChangeListener(OnStateChangeListener downloadStateChangeListener) {
        this.listener = downloadStateChangeListener;
    }
}
