/*
 * Stop callback given to AudioController for playback; it posts ResetPlayRunnable to the UI
 * thread, because views may only change there.
 */
package com.pelroro.voicechanger;

import com.pelroro.voicechanger.utils.Stoppable;

/**
 * 声音播放监听器
 */
class PlaybackStopListener implements Stoppable {

    final MainActivity activity;

    PlaybackStopListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void stop() {
        activity.runOnUiThread(new ResetPlayRunnable(this));
    }
}
