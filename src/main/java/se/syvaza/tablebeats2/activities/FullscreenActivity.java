/*
 * Base activity that, on every resume from Jelly Bean onward, hides the status bar by setting the
 * fullscreen flag on the window's decor view. It also listens for visibility changes, and whenever
 * the status bar comes back it re-applies the flag two seconds later. Activities get this by
 * extending the class.
 */
package se.syvaza.tablebeats2.activities;

import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Below API 16 the fullscreen flag and listener are not applied, so the normal window
        // stays.
        if( Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
            return;

        // hides the status bar and hides it again shortly after it reappears

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Setting the listener on each resume replaces the one set on the previous resume.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared fullscreen bit means the status bar is showing again, for example
                // after a swipe.
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                    // The Handler binds to the UI thread's looper here, so the delayed re-hide
                    // runs on that thread.
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    },2000);
                }
            }
        });
    }
}
