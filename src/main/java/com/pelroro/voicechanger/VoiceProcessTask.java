/*
 * Fills entries 1 to 4 of the activity's voiceParams with the input WAV path, an output path in
 * the effect directory and the current tempo and pitch options. It then runs SoundTouch's
 * processVoice on them and posts message 1, carrying the output path, to the activity's
 * recordListener.
 */
package com.pelroro.voicechanger;

import android.os.Message;

import com.pelroro.voicechanger.utils.Logger;
import com.pelroro.voicechanger.utils.SoundTouchAgent;
import com.pelroro.voicechanger.utils.StoragePaths;

class VoiceProcessTask implements Runnable {
	final ShareOptionListener owner;

	VoiceProcessTask(ShareOptionListener owner){
		this.owner = owner;
	}
	public void run() {

		// The input is the WAV that stopRecording converts from the tmp recording, found by the
		// same rule of replacing "tmp" with "wav".
		owner.activity.voiceParams[1] = owner.activity.recordPath.replace("tmp",
				"wav");
		// Keeps the name after the original directory prefix, e.g. originalDir + "a.wav" becomes
		// effectDir + "changed_a.wav", so recordPath must start with originalDir.
		String changedVoicePath = StoragePaths.effectDir + "changed_"
				+ owner.activity.voiceParams[1].substring(StoragePaths.originalDir.length());
		Logger.debug(MainActivity.class,"voiceParams[1] = "+owner.activity.voiceParams[1]);
		Logger.debug(MainActivity.class,"changedVoicePath = "+changedVoicePath);
		owner.activity.voiceParams[2] = changedVoicePath;
		owner.activity.voiceParams[3] = "-tempo=" + owner.activity.getTempoParam();
		owner.activity.voiceParams[4] = "-pitch=" + owner.activity.getPitchParam();
		// An argument count of 5 covers entries 0 to 4 of voiceParams.
		SoundTouchAgent.getInstance().processVoice(5, owner.activity.voiceParams);
		Message message = new Message();
		// 1: voice processing finished
		message.what = 1;
		message.obj = changedVoicePath;
		owner.activity.recordListener.sendMessage(message);
	
	}}
