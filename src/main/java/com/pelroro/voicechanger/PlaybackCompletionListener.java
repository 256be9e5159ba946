/*
 * When a MediaPlayer finishes, schedules the activity's current countdownTask, after (spinner
 * position + 1) seconds if the countdown box is checked, or at once.
 */
package com.pelroro.voicechanger;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class PlaybackCompletionListener implements OnCompletionListener{

	final MainActivity activity;
	PlaybackCompletionListener(MainActivity activity){
		this.activity = activity;
	}
	public void onCompletion(MediaPlayer mediaPlayer) {
		activity.timer.schedule(activity.countdownTask, activity.countdownCheckBox.isChecked() ? (activity.timerSpinner.getSelectedItemPosition()+1)*1000 : 0);
		
	}
	
}
