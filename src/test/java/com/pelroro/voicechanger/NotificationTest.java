/*
 * Checks the background notification. Once the activity is stopped, a notification keyed by the
 * play button's id appears, and its record and play broadcasts drive recording and playback while
 * the app is hidden. Restarting the activity removes it.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationTest extends AppTest {

	@Test
	public void notificationButtonsRecordAndPlayWhileInTheBackground() {
		start();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause().stop();
		Notification notification = shadowOf(manager).getNotification(R.id.btn_play);
		assertEquals(R.layout.notification, notification.contentView.getLayoutId());

		byte[] pcm = tone(440, 0.5);
		AtomicInteger read = feedMicrophone(pcm);
		activity.sendBroadcast(new Intent(MainActivity.ACTION_RECORD));
		waitFor(() -> read.get() == pcm.length);
		assertEquals("Stop", text(R.id.btn_record));
		// A second record broadcast toggles recording off, which triggers the WAV conversion.
		activity.sendBroadcast(new Intent(MainActivity.ACTION_RECORD));
		waitForWav(pcm.length);
		assertEquals("Record", text(R.id.btn_record));

		// Holding the speaker keeps playback running long enough to see the Stop label; releasing
		// it lets playback reach its end and return to Play.
		holdSpeaker = true;
		activity.sendBroadcast(new Intent(MainActivity.ACTION_PLAY));
		waitFor(() -> "Stop".equals(text(R.id.btn_play)) && played().length > 0);
		holdSpeaker = false;
		waitFor(() -> "Play".equals(text(R.id.btn_play)));

		controller.restart();
		assertNull(shadowOf(manager).getNotification(R.id.btn_play));
	}
}
