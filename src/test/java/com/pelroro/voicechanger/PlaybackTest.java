/*
 * Checks playback of a recorded tone. The pitch and tempo bars, the style presets and loop mode
 * change what reaches the speaker, and Play needs both a recording and its file. The tests measure
 * AppTest's speaker log, holding the speaker at the first write so that settings can change while
 * playback runs, then releasing it so playback can finish.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PlaybackTest extends AppTest {

	/** Records a 440 Hz tone and presses Play with the speaker held at its first write. */
	byte[] playHeld() {
		start();
		byte[] pcm = tone(440, 2);
		record(pcm);
		holdSpeaker = true;
		activity.playButton.performClick();
		waitFor(() -> played().length > 0);
		return pcm;
	}

	/** The frequency of the last half of what was played once playback has ended. */
	double playedToEnd() {
		holdSpeaker = false;
		waitFor(() -> "Play".equals(text(R.id.btn_play)));
		byte[] out = played();
		// out.length / 8 * 4 is the midpoint rounded down to a whole frame: 64000 bytes are
		// measured from 32000. Only the later half is used, so sound from the start of playback is
		// left out.
		return frequency(out, out.length / 8 * 4, out.length);
	}

	@Test
	public void playStreamsThroughSoundTouchAndResetsAtTheEnd() {
		start();
		record(tone(440, 1));
		activity.pitchSeekBar.setProgress(24);
		holdSpeaker = true;
		activity.playButton.performClick();
		waitFor(() -> played().length > 0);
		assertEquals("Stop", text(R.id.btn_play));
		// Recording is locked while playback runs and is unlocked when playback ends.
		assertFalse(activity.recordButton.isEnabled());
		assertEquals(880, playedToEnd(), 30);
		assertTrue(activity.recordButton.isEnabled());
	}

	@Test
	public void slowerTempoPlaysTheWholeRecordingLonger() {
		byte[] pcm = playHeld();
		activity.tempoSeekBar.setProgress(9);
		// Values are applied when the touch is released, so the test calls that callback directly.
		shadowOf(activity.tempoSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.tempoSeekBar);
		playedToEnd();
		assertTrue(played().length > 1.8 * pcm.length);
	}

	@Test
	public void playNeedsARecordingAndItsFile() {
		start();
		activity.playButton.performClick();
		assertEquals(activity.getString(R.string.please_record), ShadowToast.getTextOfLatestToast());
		record(tone(440, 0.1));
		// recordPath is the PCM file that playback reads. Deleting it makes Play report the file
		// as removed, and the toast is polled for because it appears later.
		new File(activity.recordPath).delete();
		activity.playButton.performClick();
		waitFor(() -> activity.getString(R.string.file_removed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loopRepeatsUntilStop() {
		start();
		byte[] pcm = tone(440, 0.2);
		record(pcm);
		activity.findViewById(R.id.ckb_open_loop).performClick();
		assertEquals(activity.getString(R.string.suggest), ShadowToast.getTextOfLatestToast());
		activity.playButton.performClick();
		// More bytes than three recordings' worth means playback went through the recording more
		// than three times.
		waitFor(() -> played().length > 3 * pcm.length);
		activity.playButton.performClick();
		waitFor(() -> "Play".equals(text(R.id.btn_play)));
	}

	@Test
	public void styleSetsItsPresetAndAppliesItToPlayback() {
		playHeld();
		((SeekBar) activity.findViewById(R.id.seekBar_voiceType)).setProgress(4);
		// The chosen style's label takes the highlight color that style 1 has at start, and style
		// 1 turns black.
		assertEquals(Color.rgb(0xFF, 0xB6, 0x00),
				((TextView) activity.findViewById(R.id.txt_style4)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.txt_style1)).getCurrentTextColor());
		assertEquals("5", text(R.id.txt_voicePitch));
		assertEquals("0", text(R.id.txt_voiceTempo));
		// Style 4 shows pitch 5, yet the output is 15 semitones up: 440 × 2^(15/12) ≈ 1047 Hz.
		assertEquals(440 * Math.pow(2, 15 / 12.0), playedToEnd(), 40);
	}

	@Test
	public void pitchAndTempoBarsShowTheirValuesAndApplyOnRelease() {
		byte[] pcm = playHeld();
		activity.pitchSeekBar.setProgress(24);
		activity.tempoSeekBar.setProgress(39);
		assertEquals("4", text(R.id.txt_voicePitch));
		assertEquals("20", text(R.id.txt_voiceTempo));
		shadowOf(activity.pitchSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.pitchSeekBar);
		shadowOf(activity.tempoSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.tempoSeekBar);
		assertEquals(880, playedToEnd(), 30);
		// The faster tempo shortens the output to under 0.7 times the input length.
		assertTrue(played().length < 0.7 * pcm.length);
	}
}
