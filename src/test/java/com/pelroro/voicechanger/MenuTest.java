/*
 * Checks MainActivity's menu and key handling. The how-to item opens SettingActivity with the
 * how-to text, the exit item asks first and ends the process only on the positive answer, and Back
 * moves the task to the back. It also checks that the record path, the style and the seek bar
 * values survive a recreation of the activity.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends AppTest {

	@Test
	public void howToOpensTheSettingScreen() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_howto);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		ViewGroup content = setting.findViewById(android.R.id.content);
		// The how-to text is the first child of the setting layout's root view.
		TextView howTo = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(setting.getString(R.string.howto_text), howTo.getText().toString());
	}

	@Test
	public void exitAsksThenStopsAudioAndEndsTheProcess() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit), shadowOf(dialog).getMessage());
		// The neutral answer closes the dialog without ending the process.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		byte[] pcm = tone(440, 0.5);
		// Exit is taken again while a recording is running; the WAV still appearing afterwards
		// shows that the recording was stopped and converted.
		startRecording(pcm);
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		waitForWav(pcm.length);
	}

	@Test
	public void backMovesTheTaskBackAndStateSurvivesRecreation() {
		start();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		record(tone(440, 0.1));
		String path = activity.recordPath;
		((SeekBar) activity.findViewById(R.id.seekBar_voiceType)).setProgress(3);
		activity.pitchSeekBar.setProgress(30);
		// recreate destroys the activity and builds a new one from its saved state, so the field
		// must point at the new instance.
		activity = controller.recreate().get();
		assertEquals(path, activity.recordPath);
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBar_voiceType)).getProgress());
		// The pitch label shows progress minus 20 (30 gives 10, and 24 gives 4 elsewhere), while
		// tempo keeps its value of 0.
		assertEquals("10", text(R.id.txt_voicePitch));
		assertEquals("0", text(R.id.txt_voiceTempo));
	}
}
