/*
 * Saves the loop check box state under "is_loop_opened" in the package-named private preferences,
 * and shows a short hint toast when looping is switched on.
 */
package com.pelroro.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

class LoopSwitchListener implements OnCheckedChangeListener{

	final MainActivity activity;
	LoopSwitchListener(MainActivity activity){
		this.activity = activity;
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Only turning looping on shows the R.string.suggest hint; turning it off just stores
		// false.
		if(isChecked)
			Toast.makeText(activity, activity.getString(R.string.suggest), Toast.LENGTH_SHORT).show();
		
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	    Editor editor = sharedPreferences.edit();
	    editor.putBoolean("is_loop_opened", isChecked);
	    editor.commit();
		
	}
}
