/*
 * Persists the chosen countdown length in seconds under "countdown_time" whenever the spinner
 * selection changes, in the same package-named preferences the switch listeners use.
 */
package com.pelroro.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class CountdownTimeSelectListener implements OnItemSelectedListener{

	final MainActivity activity;
	CountdownTimeSelectListener(MainActivity activity){
		this.activity = activity;
	}
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	    Editor editor = sharedPreferences.edit();
	    // Stores seconds as position plus one, so position 0 stores 1, matching the (position + 1)
	    // second delay used when scheduling countdownTask.
	    editor.putInt("countdown_time", position + 1);
	    // A synchronous commit, so the value is stored before the callback returns.
	    editor.commit();
		
	}

	/**
	 * Left empty: with no selection, the last stored value stays as it is.
	 */
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}

}
