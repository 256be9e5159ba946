/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte header and then copying the PCM bytes
 * unchanged. convertPcmToWav gets the source size, derives the header lengths and byte rate from
 * AudioController.sampleRate, calls writeWavHeader, and then streams the data in minBufferSize
 * chunks. I/O errors are printed and swallowed, so callers get no failure signal and may be left
 * with a partial file.
 */
package com.pelroro.voicechanger.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveWriter {
	// Writes a 44-byte RIFF/WAVE header for 16-bit PCM data
	private static void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
			long longSampleRate, int channels, long byteRate) throws IOException {
		Logger.debug(WaveWriter.class, "totalAudioLen = " + totalAudioLen);
		Logger.debug(WaveWriter.class, "totalDataLen = " + totalDataLen);
		Logger.debug(WaveWriter.class, "longSampleRate = " + longSampleRate);
		Logger.debug(WaveWriter.class, "channels = " + channels);
		Logger.debug(WaveWriter.class, "byteRate = " + byteRate);
		byte header[] = new byte[44];
		header[0] = 82;
		header[1] = 73;
		header[2] = 70;
		header[3] = 70;
		// Multi-byte fields are stored lowest byte first, and only their low 32 bits are kept; for
		// example, a sample rate of 44100 (0xAC44) becomes 0x44, 0xAC, 0, 0 at offsets 24 to 27.
		header[4] = (byte) (totalDataLen & 0xffL);
		header[5] = (byte) ((totalDataLen >> 8) & 0xffL);
		header[6] = (byte) ((totalDataLen >> 16) & 0xffL);
		header[7] = (byte) ((totalDataLen >> 24) & 0xffL);
		header[8] = 87;
		header[9] = 65;
		header[10] = 86;
		header[11] = 69;
		header[12] = 102;
		header[13] = 109;
		header[14] = 116;
		header[15] = 32;
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;
		header[21] = 0;
		header[22] = (byte) channels;
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xffL);
		header[25] = (byte) ((longSampleRate >> 8) & 0xffL);
		header[26] = (byte) ((longSampleRate >> 16) & 0xffL);
		header[27] = (byte) ((longSampleRate >> 24) & 0xffL);
		header[28] = (byte) (byteRate & 0xffL);
		header[29] = (byte) ((byteRate >> 8) & 0xffL);
		header[30] = (byte) ((byteRate >> 16) & 0xffL);
		header[31] = (byte) ((byteRate >> 24) & 0xffL);
		header[32] = 4;
		header[33] = 0;
		header[34] = 16;
		header[35] = 0;
		header[36] = 100;
		header[37] = 97;
		header[38] = 116;
		header[39] = 97;
		header[40] = (byte) (totalAudioLen & 0xffL);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xffL);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xffL);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xffL);
		out.write(header, 0, 44);
	}

	static void convertPcmToWav(String oldPath, String newPath, long audioFileSize) {
		Logger.debug(WaveWriter.class, " WriteWaveHead path = " + newPath);
		long totalAudioLen = 0L;
		long totalDataLen = totalAudioLen + 36L;
		long longSampleRate = AudioController.sampleRate;
		int channels = 2;
		// Bytes per second for 16-bit samples on two channels, which is sampleRate × 4; 44100 Hz
		// gives 176400.
		long byteRate = (AudioController.sampleRate * 16 * 2) / 8;
		byte data[] = new byte[AudioController.minBufferSize];
		try (FileInputStream in = new FileInputStream(oldPath);
				FileOutputStream out = new FileOutputStream(newPath)) {
			totalAudioLen = in.getChannel().size();
			// If the channel reports an empty source, the caller's audioFileSize plus 8 is used as
			// the data length instead.
			if (totalAudioLen == 0L) {
				Logger.debug(WaveWriter.class, " in.getChannel().size() = 0");
				totalAudioLen = audioFileSize + 8L;
			}
			// The RIFF length covers the 36 header bytes after its own field plus the data, so
			// 1000 PCM bytes give 1036.
			totalDataLen = totalAudioLen + 36L;
			writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			do {
				// Copies until read returns -1; a short final chunk is written only up to len.
				int len = in.read(data, 0, AudioController.minBufferSize);
				if (len != -1)
					out.write(data, 0, len);
				else
					break;
			} while (true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
