/*
 * Base class for the app's Robolectric tests. Before each test it points external storage at a
 * folder under the working directory, clears the app's MediaBox folder and starts logging every
 * byte the app writes to an audio track; after each test it stops playback and recording.
 * Subclasses start MainActivity with start(), feed the microphone with feedMicrophone or record,
 * and poll with waitFor, which runs the main looper between checks so posted UI work happens while
 * the app's audio threads keep running. tone and frequency make and measure test signals at
 * AudioController's sample rate, and holdSpeaker lets a test freeze playback in the middle of a
 * write.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelroro.voicechanger.utils.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric with external storage mounted on a path without "tmp"; the
 * microphone is fed through ShadowAudioRecord and the speaker is read through ShadowAudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Resolved through /proc/self/cwd, so the card sits under target in the working directory.
	 */
	static final File SDCARD = new File("/proc/self/cwd/target/sdcard");
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Collects the app's speaker writes in order and is locked on its own monitor, because the
	 * listener runs on the writing thread while tests read it from the test thread.
	 */
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/** While set, the speaker holds the playback thread in its current write. */
	volatile boolean holdSpeaker;

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The card folder is shared by every test, so leftover recordings and databases from an
		// earlier test are removed first.
		deleteTree(new File(SDCARD, "MediaBox"));
		// The bytes are logged before the hold loop, so a test waiting for played() to be
		// non-empty sees the first buffer while the writer is still blocked; empty writes are
		// never held.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
			while (holdSpeaker && data.length > 0)
				Thread.yield();
		});
	}

	@After
	public void stopAudio() {
		// Releases any held write first, so the playback thread can leave the listener and react
		// to the stop.
		holdSpeaker = false;
		AudioController.stopPcmPlayback();
		AudioController.stopRecording();
	}

	MainActivity start() {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test touches them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses Record with the microphone giving pcm, and waits until it is all read. */
	void startRecording(byte[] pcm) {
		// The source is installed before the click, so the recorder's first read already gets the
		// tone.
		AtomicInteger at = feedMicrophone(pcm);
		activity.recordButton.performClick();
		// This only shows that the recorder has taken every byte, not that they have reached the
		// file.
		waitFor(() -> at.get() == pcm.length);
	}

	/** The microphone gives pcm, then an error code; returns the count of bytes read. */
	static AtomicInteger feedMicrophone(byte[] pcm) {
		AtomicInteger at = new AtomicInteger();
		ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// Gives out at most size bytes per read; for example, 4000 bytes of pcm read in
				// 1024-byte chunks gives 1024, 1024, 1024, 928 and then -1.
				int count = Math.min(size, pcm.length - at.get());
				if (count <= 0)
					return -1;
				System.arraycopy(pcm, at.getAndAdd(count), buffer, offset, count);
				return count;
			}
		};
		// Every AudioRecord gets this one source with its shared counter, so a second recording
		// reads nothing new unless feedMicrophone is called again.
		ShadowAudioRecord.setSourceProvider(record -> source);
		return at;
	}

	/** Presses Stop; returns the WAV's path once its length bytes of PCM are written. */
	String stopRecording(int length) {
		activity.recordButton.performClick();
		return waitForWav(length);
	}

	/** Waits until the recording's WAV holds its header and length bytes of PCM; returns its path. */
	String waitForWav(int length) {
		// The WAV path is the record path with "tmp" turned into "wav". replace changes every
		// occurrence, which is why SDCARD must not contain "tmp".
		String wav = activity.recordPath.replace("tmp", "wav");
		// 44 is the WAV header size; 0.5 s of tone is 16000 PCM bytes, so the file is complete at
		// 16044 bytes.
		waitFor(() -> new File(wav).length() == length + 44);
		return wav;
	}

	/** The intent inside the chooser that the app started last, or null when it started none. */
	Intent sharedIntent() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The app wraps its share intent in a chooser, so the intent to check is the chooser's
		// EXTRA_INTENT; getNextStartedActivity also removes it from the queue.
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	String record(byte[] pcm) {
		startRecording(pcm);
		return stopRecording(pcm.length);
	}

	byte[] played() {
		synchronized (played) {
			return played.toByteArray();
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at the most. */
	static void waitFor(BooleanSupplier condition) {
		// 1000 passes with a 10 ms sleep give the ten-second limit; idle runs before each check so
		// that UI updates posted by other threads are visible to it.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** A sine tone as 16-bit little-endian stereo PCM at the app's 8000 Hz. */
	static byte[] tone(double hertz, double seconds) {
		// Four bytes per frame for two 16-bit channels: 0.5 s gives 4000 frames and 16000 bytes.
		int frames = (int) (seconds * AudioController.sampleRate);
		byte[] pcm = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			// An amplitude of 10000 stays well inside the signed 16-bit range.
			int value = (int) (10000 * Math.sin(2 * Math.PI * hertz * i / AudioController.sampleRate));
			for (int c = 0; c < 2; c++) {
				// Low byte first, then high byte, with the same sample in both channels.
				pcm[4 * i + 2 * c] = (byte) value;
				pcm[4 * i + 2 * c + 1] = (byte) (value >> 8);
			}
		}
		return pcm;
	}

	/** The left channel's frequency, from its zero crossings between the given byte offsets. */
	static double frequency(byte[] pcm, int from, int to) {
		int crossings = 0;
		short last = 0;
		for (int i = from; i + 3 < to; i += 4) {
			// Rebuilds the little-endian sample: the low byte is masked to 0..255 and the high
			// byte is sign-extended by the shift.
			short value = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			if ((value >= 0) != (last >= 0))
				crossings++;
			last = value;
		}
		// A sine crosses zero twice per cycle, so crossings / 2 is the cycle count, divided by the
		// span in seconds. For example, 16000 bytes of a 440 Hz tone last 0.5 s and hold about 440
		// crossings, giving 220 / 0.5 = 440.
		return crossings / 2.0 / ((to - from) / 4.0 / AudioController.sampleRate);
	}

	/**
	 * Deletes depth first, so each folder is already empty when it is deleted; a plain or missing
	 * file has null children and is deleted directly.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
