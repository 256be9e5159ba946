/*
 * Schedules the activity's countdownTask on its timer once the busy tone started by
 * PlayRecordReceiver finishes, so playback follows the tone.
 */
package com.pelroro.voicechanger;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class BusyToneCompletionListener implements OnCompletionListener {
	final PlayRecordReceiver receiver;
	BusyToneCompletionListener(PlayRecordReceiver receiver){
		this.receiver = receiver;
	}
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The delay is (spinner position + 1) seconds when the countdown box is checked, e.g.
		// position 2 gives 3000 ms; otherwise the task runs at once.
		receiver.activity.timer.schedule(receiver.activity.countdownTask, 
				receiver.activity.countdownCheckBox.isChecked()?(receiver.activity.timerSpinner.getSelectedItemPosition()+1)*1000 : 0);	
	}
}
