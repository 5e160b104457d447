/*
 * Replays the finished sound or, once the loop count is used up, releases the player and tells the
 * JS bridge that playback stopped.
 */
package org.renvimex;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

    final svgActivity activity;

    SoundCompletionListener(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // soundStatus is compared before it grows and only when soundLoop is positive, so 0 or
        // less replays on every completion; with soundLoop 2 and soundStatus 0 the sound plays
        // three times.
        if (activity.soundLoop > 0 && activity.soundStatus++ >= activity.soundLoop) {
            mp.stop();
            mp.release();
            activity.mediaPlayer = null;
            activity.jsBridge.onStopSound();
            activity.currentSound = null;
        } else {
            try {
                mp.stop();
                mp.prepare();
                activity.mediaPlayer.setVolume(activity.volume, activity.volume);
                mp.start();
            } catch (IOException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalStateException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
}
