/*
 * Checks the Share dialog's three choices. Choice 0 shares a text message and choice 1 shares the
 * recorded WAV. Choice 2 first builds a copy changed by pitch and tempo in the effect folder and
 * shares it afterwards, so nothing is started at once. Sharing needs a recording and a mounted
 * card, and each missing one is reported with a toast.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelroro.voicechanger.utils.StoragePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ShareTest extends AppTest {

	/** Presses Share, picks the choice and returns the intent it shares, if any. */
	Intent share(int choice) {
		activity.findViewById(R.id.btn_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		return sharedIntent();
	}

	@Test
	public void eachChoiceSharesItsContent() throws Exception {
		start();
		byte[] pcm = tone(440, 2);
		String wav = record(pcm);
		Intent text = share(0);
		assertEquals("text/plain", text.getType());
		assertEquals(activity.getString(R.string.share_to_folks), text.getStringExtra(Intent.EXTRA_TEXT));

		Intent original = share(1);
		assertEquals("audio/*", original.getType());
		assertEquals(Uri.fromFile(new File(wav)), original.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.pitchSeekBar.setProgress(24);
		activity.tempoSeekBar.setProgress(39);
		// Choice 2 starts no chooser at once; the test waits until one is queued.
		assertNull(share(2));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent changed = sharedIntent();
		File file = new File(StoragePaths.effectDir + "changed_" + new File(wav).getName());
		assertEquals(Uri.fromFile(file), changed.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Tempo progress 39 roughly halves the length: 2 s is 64000 PCM bytes, so about 32000
		// bytes follow the 44-byte header, within 3200.
		assertEquals(pcm.length / 2.0, bytes.length - 44, pcm.length * 0.05);
		assertEquals(880, frequency(bytes, 44, bytes.length), 30);
	}

	@Test
	public void shareNeedsARecordingAndACard() {
		start();
		assertNull(share(2));
		assertEquals(activity.getString(R.string.please_record), ShadowToast.getTextOfLatestToast());
		// The card is removed only after the first case, so that case fails on the missing
		// recording rather than on the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(share(1));
		assertEquals(activity.getString(R.string.sdcard_not_found), ShadowToast.getTextOfLatestToast());
	}
}
