/*
 * Hands a PCM-to-WAV conversion to WaveWriter on a separate thread: the constructor keeps the
 * source path, target path and size, and run passes them on unchanged.
 */
package com.pelroro.voicechanger.utils;

/**
 * Converts a raw PCM file into a WAV file on its own thread.
 */
class PcmToWavConverter extends Thread {
	String oldPath;
	String newPath;
	long audioFileSize;

	PcmToWavConverter(String oldPath, String newPath, long audioFileSize) {
		this.oldPath = oldPath;
		this.newPath = newPath;
		this.audioFileSize = audioFileSize;
	}

	public void run() {
		WaveWriter.convertPcmToWav(oldPath, newPath, audioFileSize);
	}
}
