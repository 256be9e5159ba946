/*
 * Turns the record and play broadcasts into activity calls. A record action toggles recording. A
 * play action, once a recording path exists, replaces any pending countdownTask with an auto-play
 * one and schedules it on the activity's timer: straight away when playback is not ready,
 * otherwise after the countdown delay, or after the busy tone ends through
 * BusyToneCompletionListener, which reads the same countdownTask field.
 */
package com.pelroro.voicechanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelroro.voicechanger.utils.AudioController;
import com.pelroro.voicechanger.utils.Logger;

class PlayRecordReceiver extends BroadcastReceiver {
	final MainActivity activity;
	PlayRecordReceiver(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are compared ignoring case; any other action does nothing.
		String action = intent.getAction();
		if(action.equalsIgnoreCase(MainActivity.ACTION_RECORD)){
			Logger.debug(MainActivity.class,"ACTION_RECORD");
			activity.toggleRecord(true);
		}else if(action.equalsIgnoreCase(MainActivity.ACTION_PLAY)){
			Logger.debug(MainActivity.class,"ACTION_PLAY");
			if(activity.recordPath == null)
				Toast.makeText(activity, activity.getString(R.string.please_record), Toast.LENGTH_SHORT).show();
			else{
				// The pending task is cancelled so only the new one fires; a TimerTask cannot be
				// scheduled twice, so a fresh instance is built for each play.
				if(activity.countdownTask != null){
					activity.countdownTask.cancel();
					activity.countdownTask = null;
				}
				activity.countdownTask = new CountdownTask(activity,true);
				
				// When ready, playback waits for the optional busy tone, then the countdown delay;
				// otherwise countdownTask runs at once.
				if(activity.playReady){
					if(activity.voiceCountdownCheckBox.isChecked())
						AudioController.playResource(R.raw.busytone, false, new BusyToneCompletionListener(this));
					else {
						activity.timer.schedule(activity.countdownTask, 
								activity.countdownCheckBox.isChecked()?(activity.timerSpinner.getSelectedItemPosition()+1)*1000 : 0);
					}
					// Moving the task to the back happens right away, not after the delay, and
					// only on the ready path.
					if(activity.playToBackgroundCheckBox.isChecked())
						activity.moveTaskToBack(true);
				}
				else
					activity.timer.schedule(activity.countdownTask, 0);
			}
		}
	}
	
}
