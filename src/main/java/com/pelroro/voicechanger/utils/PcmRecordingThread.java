/*
 * Records audio from a supplied AudioRecord into a raw file on a separate thread and counts the
 * bytes written. run() creates the file if it is absent, starts recording, and copies each read
 * buffer through a buffered stream until the volatile stopped flag is set or read fails.
 * stopRecording() sets that flag from another thread and then waits on the shared lock. Failures
 * go to the optional Handler as message 2 (file creation) or 3 (recording).
 */
package com.pelroro.voicechanger.utils;

import android.media.AudioRecord;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PcmRecordingThread extends Thread {
	volatile boolean stopped;
	String filePath;
	int bufferSize;
	AudioRecord audioRecord;
	Handler handler;
	Object lock;

	PcmRecordingThread(String filePath, int bufferSize, AudioRecord audioRecord, Handler handler) {
		stopped = false;
		lock = new Object();
		this.filePath = filePath;
		this.bufferSize = bufferSize;
		this.audioRecord = audioRecord;
		this.handler = handler;
	}

	/**
	 * Running total written by run(). getBytesRecorded() reads it without the lock, so the value
	 * is final only after stopRecording() returns.
	 */
	long bytesRecorded;

	/**
	 * Blocks until run() leaves its read loop and flushes the file, because both hold lock, so
	 * AudioRecord.stop() is only called after reading ends and the caller sees every byte.
	 */
	void stopRecording() {
		stopped = true;
		Logger.debug(AudioController.class, "stopRecord");
		synchronized (lock) {
			Logger.debug(AudioController.class, "pcmRecorder.stop");
			audioRecord.stop();
		}
	}

	String getFilePath() {
		return filePath;
	}

	long getBytesRecorded() {
		return bytesRecorded;
	}

	public void run() {
		FileOutputStream out = null;
		int len = 0;
		BufferedOutputStream bout = null;
		boolean noException = true;
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ioe) {
				noException = false;
				ioe.printStackTrace();
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		}
		if (!noException)
			return;
		try {
			// An existing file is truncated here, so each run starts with an empty file.
			out = new FileOutputStream(file);
			bout = new BufferedOutputStream(out);
			byte buffer[] = new byte[bufferSize];
			audioRecord.startRecording();
			synchronized (lock) {
				while (!stopped) {
					len = audioRecord.read(buffer, 0, bufferSize);
					// A negative read result is an AudioRecord error code, so it ends the loop
					// instead of being written.
					if (len < 0)
						break;
					bout.write(buffer, 0, len);
					bytesRecorded += len;
				}
				bout.flush();
			}
			Logger.debug(AudioController.class, "len = " + len);
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendEmptyMessage(3);
		} finally {
			if (bout != null)
				try {
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
	}
}
