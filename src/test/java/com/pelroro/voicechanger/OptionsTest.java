/*
 * Checks the option checkboxes and the timer spinner. Their values persist across a full destroy
 * and a new start, the voice countdown plays the busy tone before playback, and the countdown
 * delays playback while the background option moves the task to the back.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class OptionsTest extends AppTest {
	/**
	 * Each box is clicked once and must read as checked after a restart.
	 */
	static final int[] OPTIONS = { R.id.ckb_open_shutcount, R.id.ckb_open_voice_shutcount,
			R.id.ckb_open_play_to_background, R.id.ckb_open_loop };

	@Test
	public void optionsAreStoredAndRestoredAtTheNextStart() {
		start();
		for (int id : OPTIONS)
			activity.findViewById(id).performClick();
		activity.timerSpinner.setSelection(2);
		// Runs posted work, such as the spinner's selection callback, before the activity is torn
		// down.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		start();
		for (int id : OPTIONS)
			assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
		assertEquals(2, activity.timerSpinner.getSelectedItemPosition());
	}

	@Test
	public void busyTonePlaysBeforeThePlayback() {
		// Gives the busy tone a 500 ms duration in ShadowMediaPlayer, so its completion follows
		// the looper's clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				"android.resource://com.pelroro.voicechanger/" + R.raw.busytone),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		start();
		record(tone(440, 0.5));
		activity.voiceCountdownCheckBox.setChecked(true);
		holdSpeaker = true;
		activity.playButton.performClick();
		// At 400 ms the tone is still playing, so Play has not yet started; the next 200 ms passes
		// the tone's 500 ms end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("Play", text(R.id.btn_play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> "Stop".equals(text(R.id.btn_play)) && played().length > 0);
	}

	@Test
	public void countdownDelaysThePlaybackAndBackgroundHidesTheApp() {
		start();
		record(tone(440, 0.5));
		activity.countdownCheckBox.setChecked(true);
		activity.playToBackgroundCheckBox.setChecked(true);
		activity.timerSpinner.setSelection(1);
		holdSpeaker = true;
		long started = System.currentTimeMillis();
		activity.playButton.performClick();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		waitFor(() -> "Stop".equals(text(R.id.btn_play)) && played().length > 0);
		// Spinner position 1 delays playback by at least two seconds; wall time is used because
		// waitFor really sleeps.
		assertTrue(System.currentTimeMillis() - started >= 2000);
	}
}
