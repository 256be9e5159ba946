/*
 * Shows the pitch bar's value shifted by PITCH_DELTA while it moves, and pushes the new pitch to
 * the running PCM playback only when the touch ends.
 */
package com.pelroro.voicechanger;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pelroro.voicechanger.utils.AudioController;
import com.pelroro.voicechanger.utils.Logger;

class PitchSeekListener implements OnSeekBarChangeListener{

	final MainActivity activity;
	PitchSeekListener(MainActivity activity){
		this.activity = activity;
	}
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Reads the bar itself, not the progress argument; the offset makes the text signed, e.g.
		// if the delta were 10, a progress of 7 would show -3.
		activity.pitchText.setText(""+ (activity.pitchSeekBar.getProgress()-MainActivity.PITCH_DELTA));
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger.debug(MainActivity.class,"skbPitch onStopTrackingTouch");
		// Sent once on release rather than per step; AudioController.setPitch does nothing when no
		// playback thread exists.
		AudioController.setPitch(activity.getPitchParam());
	}
	
}
