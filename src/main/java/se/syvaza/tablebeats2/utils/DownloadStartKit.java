/*
 * Fetches a JSON array of start albums through the shared Volley queue. Each element is turned
 * into a Looper and handed to the Downloader singleton, which fetches its files. Volley delivers
 * the response on the main thread, where each album's download is started one after another.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;

import se.syvaza.tablebeats2.entities.Looper;

public class DownloadStartKit {

    private static final String TAG = "DownloaderStartKit";
    /**
     * This context is passed on to the request queue singleton and to Downloader.
     */
    private Context context;

    public DownloadStartKit(Context context) {
        this.context = context;
    }

    public void download() {

        Log.d(TAG, "Download called");

        // Instantiate the RequestQueue.
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
        String url = TableBeats.server("http://core.loopkit.example/Data/GetStartAlbums");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
            new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {

                Log.d(TAG, "START KIT LOOPER LENGTH: " + response.length());

                for(int i = 0; i < response.length(); i++) {
                    try {

                        // An element that fails to parse is logged and skipped, and the remaining
                        // elements are still processed.
                        Looper looper = Looper.fromJSONObject(response.getJSONObject(i));
                        Log.d(TAG, "DOWNLOADING LOOPER ID: " + looper.Id);

                        Downloader downloader = Downloader.getInstance(context);

                        // download() reads the looper set here and gives it to its own task, so
                        // each album in the array starts its own background download.
                        downloader.setLooper(looper);
                        downloader.download();

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors are only printed, and nothing is retried.
                error.printStackTrace();
            }
        });

        // Access the RequestQueue through your singleton class.
        queue.add(jsonArrayRequest);

    }
}
