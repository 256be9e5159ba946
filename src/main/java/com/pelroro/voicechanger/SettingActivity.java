/*
 * Screen showing the setting layout without a title bar; the title feature is requested before
 * setContentView, as Android requires.
 */
package com.pelroro.voicechanger;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.pelroro.voicechanger.utils.Logger;

/**
 * 设置Activity
 *
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.debug(SettingActivity.class, "onCreate");
		this.setContentView(R.layout.setting);
	}
}
