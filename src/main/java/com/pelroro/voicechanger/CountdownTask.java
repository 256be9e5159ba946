/*
 * Timer task that hands playback back to the UI thread, carrying the autoPlay flag it was built
 * with.
 */
package com.pelroro.voicechanger;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

	final MainActivity activity;
	boolean autoPlay = false;
	public CountdownTask(MainActivity activity,boolean autoPlay) {
		this.activity = activity;
		this.autoPlay = autoPlay;
	}
	
	/**
	 * Runs on the Timer's own thread, so the togglePlay call is posted through runOnUiThread.
	 */
	public void run() {
		activity.runOnUiThread(new UiPlaybackRunnable(this));	
	}
	
}
