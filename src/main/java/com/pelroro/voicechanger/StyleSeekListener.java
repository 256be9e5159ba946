/*
 * Forwards every style bar change to MainActivity.setVoiceStyle, including changes made in code
 * such as the move off 0 inside setVoiceStyle; touch start and stop are ignored.
 */
package com.pelroro.voicechanger;

import android.widget.SeekBar;

class StyleSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    StyleSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        activity.setVoiceStyle(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
