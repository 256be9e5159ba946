/*
 * Shows the tempo bar's value shifted by TEMPO_DELTA while it moves, and pushes the new tempo to
 * the running PCM playback only when the touch ends.
 */
package com.pelroro.voicechanger;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pelroro.voicechanger.utils.AudioController;
import com.pelroro.voicechanger.utils.Logger;

class TempoSeekListener implements OnSeekBarChangeListener{

	final MainActivity activity;
	TempoSeekListener(MainActivity activity){
		this.activity = activity;
	}
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the bar itself; the offset makes the text signed, e.g. if the delta were 50, a
		// progress of 60 would show 10.
		activity.tempoText.setText(""+ (activity.tempoSeekBar.getProgress()-MainActivity.TEMPO_DELTA));
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger.debug(MainActivity.class,"skbTempo onStopTrackingTouch");
		// Sent once on release; AudioController.setTempo does nothing when no playback thread
		// exists.
		AudioController.setTempo(activity.getTempoParam());
		
	}
	
}
