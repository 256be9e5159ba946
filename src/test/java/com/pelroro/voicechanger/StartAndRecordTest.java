/*
 * Checks start-up and a single recording. At start it checks the main screen's default labels, the
 * creation of the original and effect folders and a logged SoundTouch version; without a card
 * there is a toast and no folders. Recording writes the raw PCM to a .tmp file named after the
 * time, and Stop turns it into a WAV with a standard 44-byte header.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.pelroro.voicechanger.utils.StoragePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class StartAndRecordTest extends AppTest {

	@Test
	public void startShowsMainScreenAndMakesFolders() {
		start();
		assertEquals("Original", text(R.id.txt_style1));
		assertEquals(Color.rgb(0xFF, 0xB6, 0x00),
				((TextView) activity.findViewById(R.id.txt_style1)).getCurrentTextColor());
		assertEquals("0", text(R.id.txt_voicePitch));
		assertEquals("0", text(R.id.txt_voiceTempo));
		assertEquals("Record", text(R.id.btn_record));
		assertTrue(new File(StoragePaths.originalDir).isDirectory());
		assertTrue(new File(StoragePaths.effectDir).isDirectory());
		assertTrue(ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
				.anyMatch(log -> log.msg.matches("SoundTouch : \\d+\\.\\d+.*")));
	}

	@Test
	public void startWithoutCardSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		assertEquals(activity.getString(R.string.sdcard_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(StoragePaths.originalDir).exists());
	}

	@Test
	public void recordWritesPcmThenStopMakesWav() throws Exception {
		start();
		byte[] pcm = tone(440, 0.5);
		startRecording(pcm);
		assertEquals("Stop", text(R.id.btn_record));
		assertFalse(activity.playButton.isEnabled());
		// The file name is the recording's start time in the form
		// year-month-day-hour_minute_second.
		assertTrue(activity.recordPath.matches(".*/Original/\\d{4}-\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.tmp"));

		String wav = stopRecording(pcm.length);
		assertEquals("Record", text(R.id.btn_record));
		assertTrue(activity.playButton.isEnabled());
		// The .tmp file is kept after conversion and holds exactly the bytes that were fed.
		assertArrayEquals(pcm, Files.readAllBytes(new File(activity.recordPath).toPath()));
		byte[] bytes = Files.readAllBytes(new File(wav).toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		// The RIFF size is the file length minus 8: the 36 header bytes after this field plus the
		// data.
		assertEquals(pcm.length + 36, header.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
		assertEquals(16, header.getInt(16));
		assertEquals(1, header.getShort(20));
		assertEquals(2, header.getShort(22));
		// 8000 Hz, stereo, 16-bit: the byte rate is 8000 × 2 × 2 = 32000 and the block align is 4.
		assertEquals(8000, header.getInt(24));
		assertEquals(32000, header.getInt(28));
		assertEquals(4, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
		assertEquals(pcm.length, header.getInt(40));
		assertArrayEquals(pcm, Arrays.copyOfRange(bytes, 44, bytes.length));
		// The list holds only the new WAV's name, not the .tmp file.
		assertEquals(Arrays.asList(new File(wav).getName()), activity.recordings);
	}
}
