/*
 * UI-thread step of CountdownTask: calls togglePlay on the activity with the task's autoPlay flag.
 */
package com.pelroro.voicechanger;

class UiPlaybackRunnable implements Runnable {

	final CountdownTask task;
	UiPlaybackRunnable(CountdownTask task){
		this.task = task;
	}
	public void run() {
		task.activity.togglePlay(this.task.autoPlay);
	}
	
}
