/*
 * Saves the voice countdown check box state under "is_voice_countdown_opened" in the package-named
 * private preferences; PlayRecordReceiver checks the box itself to decide whether the busy tone
 * plays first.
 */
package com.pelroro.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class VoiceCountdownSwitchListener implements OnCheckedChangeListener{

	final MainActivity activity;
	VoiceCountdownSwitchListener(MainActivity activity){
		this.activity = activity;
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	    Editor editor = sharedPreferences.edit();
	    editor.putBoolean("is_voice_countdown_opened", isChecked);
	    editor.commit();
		
	}
}
