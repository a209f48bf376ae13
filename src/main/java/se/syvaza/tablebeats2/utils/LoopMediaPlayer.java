/*
 * Plays one audio source in a gapless loop by chaining two MediaPlayer instances. The current
 * player hands off to a preloaded next player through setNextMediaPlayer. When a player completes,
 * it is released, the next one becomes current, and a fresh successor is created and linked. A
 * speed set through setSpeed is stored so that each player that takes over gets the same pitch and
 * speed on API 23 and later.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class LoopMediaPlayer {
	public final static String TAG = "LoopMediaPlayer";

	private Uri mUri;
	private Context mContext = null;
	/**
	 * Starts at 1 for the first pass and is incremented before logging, so the first completion
	 * logs "Loop #2".
	 */
	private int mCounter = 1;
	private float mSpeed = 1.0f;
	
	private MediaPlayer mCurrentPlayer = null;
	private MediaPlayer mNextPlayer = null;
		
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		/**
		 * Releases the finished player, switches to the prepared next one
		 * and queues a new next player.
		 */
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.release();
			// The finished player was just released, so the reference must move to mNextPlayer
			// before createNextMediaPlayer links a successor to it.
			mCurrentPlayer = mNextPlayer;
			
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (mSpeed != 1.0f) {
          // The new player starts with default params, so the stored value is reapplied to both
          // pitch and speed; 1.5 raises tempo and pitch together.
          mCurrentPlayer.setPlaybackParams(mCurrentPlayer.getPlaybackParams().setPitch(mSpeed));
          mCurrentPlayer.setPlaybackParams(mCurrentPlayer.getPlaybackParams().setSpeed(mSpeed));			
        }
      }
            
			createNextMediaPlayer();
			Log.d(TAG, String.format("Loop #%d", ++mCounter));
		}
	};
	
	/**
	 * Constructor
	 * @param context
	 * @param uri
	 */
	private LoopMediaPlayer(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
		mCurrentPlayer = MediaPlayer.create(mContext, uri);
		mCurrentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mCurrentPlayer.start();
			}
		});
		// A successor is prepared at once so that the first pass already hands off without a gap.
		createNextMediaPlayer();
	}
		
	/**
	 * Create method for static use
	 * @param context
	 * @param uri
	 * @return
	 */
	public static LoopMediaPlayer create(Context context, Uri uri) {
		return new LoopMediaPlayer(context, uri);
	}
	
	private void createNextMediaPlayer() {
		mNextPlayer = MediaPlayer.create(mContext, mUri);
		mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
		// The listener is attached again on each new current player because each pass uses a
		// different MediaPlayer instance.
		mCurrentPlayer.setOnCompletionListener(onCompletionListener);
	}
	
	public void stop() {
		mCurrentPlayer.stop();
		mCurrentPlayer.release();
		mNextPlayer.release();
	}
	
	public void setSpeed(float pSpeed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mSpeed = pSpeed;
			mCurrentPlayer.setPlaybackParams(mCurrentPlayer.getPlaybackParams().setPitch(pSpeed));
			mCurrentPlayer.setPlaybackParams(mCurrentPlayer.getPlaybackParams().setSpeed(pSpeed));			
		}
	}
}
