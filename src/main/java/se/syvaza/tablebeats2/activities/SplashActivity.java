/*
 * Shows a splash screen, then after 1.1 seconds runs a one-time upgrade and starts MainActivity.
 * The upgrade moves app.json and every file in the app's external music and pictures folders into
 * the internal files directory. It then sets a flag in the "tablebeats" preferences so later
 * launches skip it. Files from both folders end up side by side in the root of the internal
 * directory.
 */
package se.syvaza.tablebeats2.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import se.syvaza.tablebeats2.R;

public class SplashActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Handler handler = new Handler();
        // Waits 1100 ms and calls open with a null view, since no click is involved.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                open(null);
            }
        }, 1100);
    }

    public void open(View view) {

        // The upgrade runs to the end on this thread before MainActivity is started.
        upgrade();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    private void upgrade() {

        migrateFromExternalFilesDir();
    }

    private void migrateFromExternalFilesDir() {

        // Runs only while the preference flag is unset.
        if (!hasMigratedFromExternalFilesDir()) {

            Log.d("UPGRADE", "Migrating from external files dir");

            File app = new File(getExternalFilesDir(null) + "/app.json");

            // A missing app.json is not an error; the media files are still moved.
            if (app.exists()) {
                File new_app = new File(getFilesDir() + "/app.json");

                try {
                    Files.move(app, new_app);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

            }

            File music_files = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            for (File file : music_files.listFiles()) {

                // The destination keeps only the file name, in the root of getFilesDir().
                File new_file = new File(getFilesDir() + "/" + file.getName());

                try {
                    Files.move(file, new_file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            File picture_files = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            for (File file : picture_files.listFiles()) {

                File new_file = new File(getFilesDir() + "/" + file.getName());

                try {
                    Files.move(file, new_file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Reached only when every file has moved; a failed move is tried again on the next launch
            SharedPreferences settings = getSharedPreferences("tablebeats", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("has_migrated_from_external_files_dir", true);
            // commit() writes at once, so the flag is stored before open goes on to start
            // MainActivity.
            editor.commit();
        }
    }

    private boolean hasMigratedFromExternalFilesDir() {

        SharedPreferences settings = getSharedPreferences("tablebeats", MODE_PRIVATE);
        // Defaults to false, so the first launch of a fresh install also runs the migration.
        return settings.getBoolean("has_migrated_from_external_files_dir", false);
    }
}
