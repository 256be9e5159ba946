/*
 * Dialog button handler that stops PCM playback and recording, then ends the app's own process.
 */
package com.pelroro.voicechanger;

import android.content.DialogInterface;
import android.os.Process;

import com.pelroro.voicechanger.utils.AudioController;

class ExitDialogListener implements DialogInterface.OnClickListener{

	final MainActivity activity;
	ExitDialogListener(MainActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		
		// Both stops run before the kill, so the audio threads are told to halt and the track and
		// recorder are released first.
		AudioController.stopPcmPlayback();
		AudioController.stopRecording();
		Process.killProcess(Process.myPid());
		
	}
	
}
