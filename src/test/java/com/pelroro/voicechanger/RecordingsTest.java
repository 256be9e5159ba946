/*
 * Checks the long-press menu of the recordings list. Before each test, three empty WAV files and
 * their database rows are created. Item 0 shares one recording, item 1 deletes one or reports that
 * its file is missing, and item 2 deletes all of them. Each deletion is checked on disk, in the
 * table and in the activity's list.
 */
package com.pelroro.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.pelroro.database.VoiceDatabaseHelper;
import com.pelroro.database.VoiceStore;
import com.pelroro.voicechanger.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class RecordingsTest extends AppTest {
	SQLiteDatabase database;

	@Before
	public void storeThreeRecordings() throws Exception {
		// The store is a singleton; a new one opens this test's database.
		ReflectionHelpers.setStaticField(VoiceStore.class, "instance", null);
		// Opening the helper's writable database creates the table, so the rows inserted below
		// exist when the activity starts and loads them.
		database = new VoiceDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		new File(StoragePaths.originalDir).mkdirs();
		// The activity is expected to list the rows in this insert order: a, b, c.
		for (String name : new String[] { "a.wav", "b.wav", "c.wav" }) {
			new File(StoragePaths.originalDir + name).createNewFile();
			ContentValues values = new ContentValues();
			values.put("voice_name", name);
			values.put("timestamp", 0);
			database.insert("mediabox_voice_changer", null, values);
		}
	}

	/** Long-presses the recording at the position and picks the context menu's item. */
	void longPress(int position, int item) {
		ListView list = activity.findViewById(R.id.list_recordings);
		// Lets the list lay out its rows first; otherwise getChildAt could return null.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	long rows() {
		return DatabaseUtils.queryNumEntries(database, "mediabox_voice_changer");
	}

	@Test
	public void longPressSharesOrDeletesOneOrAllRecordings() {
		start();
		assertEquals(Arrays.asList("a.wav", "b.wav", "c.wav"), activity.recordings);
		longPress(0, 0);
		assertEquals(Uri.fromFile(new File(StoragePaths.originalDir + "a.wav")),
				sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		longPress(0, 1);
		assertFalse(new File(StoragePaths.originalDir + "a.wav").exists());
		assertEquals(2, rows());
		assertEquals(Arrays.asList("b.wav", "c.wav"), activity.recordings);

		// With b's file gone, deleting it shows a toast with the formatted full path.
		new File(StoragePaths.originalDir + "b.wav").delete();
		longPress(0, 1);
		assertEquals(String.format(activity.getString(R.string.file_not_exists), StoragePaths.originalDir + "b.wav"),
				ShadowToast.getTextOfLatestToast());

		longPress(0, 2);
		assertFalse(new File(StoragePaths.originalDir + "c.wav").exists());
		// Delete-all empties the table, including b's row, whose file was already gone.
		assertEquals(0, rows());
		assertTrue(activity.recordings.isEmpty());
	}
}
