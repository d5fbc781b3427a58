/*
 * A single shared, stateless listener that turns on looping for any media player as soon as it
 * finishes preparing.
 */
package app.listeners;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer .OnPreparedListener {
    public static final LoopingPreparedListener INSTANCE = new LoopingPreparedListener();

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
