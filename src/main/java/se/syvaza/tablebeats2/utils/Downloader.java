/*
 * Singleton that downloads a looper's clips and album image into the app's files dir and records
 * the looper once every file has been written. download() queues one item per beat clip plus the
 * album image, deleting any old local copy first, and starts an AsyncTask. The task fetches the
 * items one by one on a background thread. onPostExecute runs on the main thread: on success it
 * adds the looper to Data, saves, and broadcasts INTENT_FILTER_LOOPER_SAVED. delete() removes the
 * files, the looper, and its beats from playlists and sessions, then saves. localFile keeps every
 * path inside the files dir.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import se.syvaza.tablebeats2.entities.Beat;
import se.syvaza.tablebeats2.entities.Looper;
import se.syvaza.tablebeats2.entities.Playlist;
import se.syvaza.tablebeats2.entities.Session;

/**
 * Downloader
 *
 * Downloads a Looper and all its Beat's clips
 *
 * Singleton
 */

public class Downloader {

    private static Downloader instance = null;

    /**
     * Set by setLooper and cleared when a task finishes, whether or not it succeeded;
     * isDownloading reports whether it is non-null.
     */
    private Looper    looper     = null;
    private Context   context    = null;
    private String    basePath   = TableBeats.server("https://media.loopkit.example/");
    private Data      data;

    private DownloadQueue queue;


    private Downloader(Context context) {
        this.context = context;
        // Uses the shared Data singleton, so a saved looper is visible everywhere Data is read.
        this.data = Data.getInstance(context);
    }

    // Instantiate it
    public static synchronized Downloader getInstance(Context context) {
        // The first caller's context is kept and used for every later file and broadcast
        // operation.
        if (instance == null) {
            instance = new Downloader(context);
        }
        return instance;
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return this.looper;
    }

    public boolean isDownloading() {
        return (this.looper != null);
    }

    /** Sets up Queue and starts it as an Async Task
     */
    public void download() {

        Log.d("DM", "Download called");

        // Each call builds a fresh queue. A running task keeps its own reference, so a later call
        // does not change that task's list.
        queue = new DownloadQueue();

        for (int i = 0; i < this.looper.Beats.size(); i++) {

            Beat beat = this.looper.Beats.get(i);
            // The remote URL is basePath followed by the clip name, and the local file uses the
            // same name under the files dir.
            String path = this.basePath + beat.Clip;

            File oldFile = localFile(beat.Clip);
            // The old copy is removed before the new one is fetched. Names that resolve outside
            // the files dir give null and are not deleted.
            if (oldFile != null && oldFile.exists()) {
                oldFile.delete();
            }

            final DownloadItem item = new DownloadItem();
            item.name = beat.Clip;
            item.path = path;

            queue.add(item);
        }


        // The album image is queued last, after all the clips.
        File oldFile = localFile(this.looper.AlbumImage);
        if (oldFile != null && oldFile.exists()) {
            oldFile.delete();
        }

        String path = this.basePath + this.looper.AlbumImage;

        DownloadItem item = new DownloadItem();
        item.name = this.looper.AlbumImage;
        item.path = path;

        // The task receives this looper and queue now, so a later setLooper does not change what
        // the task downloads or saves.
        queue.add(item);

        // Starting Async Task.
        new DownloadFilesTask(this.looper, queue).execute();

    }

    /**
     * All The work; true when the file is written
     */
    public boolean do_the_actual_downloading(DownloadItem item) {

        // Names such as "../x", which resolve outside the files dir, are refused, and the task
        // counts this as a failure.
        File target = localFile(item.name);
        if (target == null) {
            Log.e("SYNC getUpdate", "invalid file name: " + item.name);
            return false;
        }

        try {

            URL u = new URL(item.path);

            InputStream is = u.openStream();
            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            FileOutputStream fos = new FileOutputStream(target);
            // The stream is copied in 1 KB chunks until read returns -1 at end of stream.
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();
            dis.close();
            return true;

        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);

        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);

        } catch (SecurityException securityError) {
            Log.e("SYNC getUpdate", "security error", securityError);
        }
        // Any of the caught errors is logged and reported as false.
        return false;
    }

    /**
     * Removes the local files first, then removes the looper from the model and its beats from
     * every playlist and session.
     */
    public void delete(Looper looper) {

        // Delete the clip files
        for(int i = 0; i < looper.Beats.size(); i++) {

            Beat beat = looper.Beats.get(i);

            File file = localFile(beat.Clip);
            // A null from localFile means the name points outside the files dir, so that file is
            // skipped.
            if (file != null) {
                file.delete();
            }
        }

        File file = localFile(looper.AlbumImage);
        if (file != null) {
            file.delete();
        }

        /** Updating Database **/
        this.data.model.loopers.remove(looper);

        // Delete Beats in Playlists
        deleteAlbumBeatsInPlaylists(looper);

        // Delete Beats in Sessions
        deleteAlbumBeatsInSessions(looper);

        // Saving once at the end writes all the model changes to the file together.
        this.data.save();
    }

    /**
     * Deleting the beats from the album being deleted from the sessions as well.
     */
    private void deleteAlbumBeatsInSessions(Looper looper) {

        for (Session session : this.data.model.sessions) {

            // Removing through the iterator avoids a ConcurrentModificationException while looping
            // over the list.
            Iterator<Beat> i = session.beats.iterator();

            while(i.hasNext()) {

                Beat beat = i.next();

                // A beat is matched by Id against the deleted looper's beats; a non-null result
                // means the beat belongs to that album.
                Beat found_beat = looper.Beats.getById(beat.Id);

                if (found_beat != null) {
                    i.remove();
                }
            }
        }
    }

    private void deleteAlbumBeatsInPlaylists(Looper looper) {

        for (Playlist playlist : this.data.model.playlists) {

            Iterator<Beat> i = playlist.beats.iterator();

            while(i.hasNext()) {

                Beat beat = i.next();

                Beat found_beat = looper.Beats.getById(beat.Id);

                if (found_beat != null) {
                    i.remove();
                }
            }
        }

    }

    /**
     * Resolves a name inside the app's files dir, or null if it points elsewhere.
     */
    private File localFile(String name) {
        File baseDir = this.context.getFilesDir();
        File file = new File(baseDir + "/" + name);
        try {
            // The trailing separator keeps a sibling path that shares the prefix, such as
            // "files2/x", from matching. A name like "../x" resolves outside the dir and gives
            // null.
            String basePrefix = baseDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePrefix)) {
                return file;
            }
        } catch (IOException e) {
            Log.e("DM", "could not resolve file " + name, e);
        }
        return null;
    }

    /**
     * Items are downloaded in the order they were added.
     */
    private class DownloadQueue extends ArrayList<DownloadItem> {}
    private class DownloadItem {
        public String path;
        public String name;
    }

    private class DownloadFilesTask extends AsyncTask<URL, Integer, Long> {

        // Each task keeps the looper and queue it was started for
        private final Looper looper;
        /**
         * Fixed at construction, so changes to the singleton's fields during the download do not
         * affect this task.
         */
        private final DownloadQueue queue;

        DownloadFilesTask(Looper looper, DownloadQueue queue) {
            this.looper = looper;
            this.queue = queue;
        }

        @Override
        protected Long doInBackground(URL... params) {

            // The download runs before the && so that every item is still attempted after a
            // failure. For example, with three items where the second fails, done goes true,
            // false, false, and the task returns 0L.
            boolean done = true;
            for(DownloadItem item : queue) {
                done = do_the_actual_downloading(item) && done;
            }

            return done ? 1L : 0L;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {}

        @Override
        protected void onPostExecute( Long result ) {

            // If any item failed, the looper is not recorded; it is only cleared so that
            // isDownloading becomes false.
            if (result != 1L) {
                // A file is missing, so the looper is not saved as downloaded
                Downloader.this.looper = null;
                return;
            }

            // Saving into DATA
            data.model.loopers.add(looper);
            // Saving right after the add puts the new looper into app.json before listeners are
            // notified.
            data.save();

            Intent intent = new Intent(Data.INTENT_FILTER_LOOPER_SAVED);
            // album_id tells listeners which looper was saved.
            intent.putExtra("album_id", looper.Id);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Clearing the looper makes isDownloading false again.
            Downloader.this.looper = null;
        }
    }
}
