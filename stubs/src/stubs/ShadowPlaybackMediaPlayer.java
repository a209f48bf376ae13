/*
 * Stand-in for the device's media playback parameters: under Robolectric,
 * MediaPlayer.getPlaybackParams() returns null, so LoopMediaPlayer.setSpeed would throw at every
 * tempo change. This shadow keeps the PlaybackParams set on a player and returns them.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubs;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowPlaybackMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
