/*
 * Static owner of one recorder, one PCM track, their worker threads and a MediaPlayer for bundled
 * sounds. startRecording opens the microphone for a PcmRecordingThread; stopRecording halts it,
 * releases the recorder and starts a PcmToWavConverter that writes a WAV beside the tmp file.
 * startPcmPlayback feeds a PcmPlaybackThread that can pass audio through SoundTouch, and setTempo
 * and setPitch retune it while it plays. Each start releases any previous recorder, track or
 * player first.
 */
package com.pelroro.voicechanger.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class AudioController {
	
	/**
	 * Shared by recording and playback, so raw PCM is written and read at the same rate, with
	 * 16-bit samples.
	 */
	public static int sampleRate = 8000;

    /** channelConfig The configuration of audio channel, default is stereo channels. */
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /** The buffer size required to create an instance of recorder. */
    public static int minBufferSize = 0;
    private static AudioRecord audioRecord;
    private static AudioTrack audioTrack;
    private static PcmRecordingThread recordThread = null;
    private static PcmPlaybackThread playThread = null;
    private static MediaPlayer mediaPlayer = null;
    
    public static void stopRecording(){
    	Logger.debug(AudioController.class,"stopPCMRecord");
    	// Path and byte count are read before the thread is stopped and cleared, then passed to
    	// the converter.
    	String pcmAudioPath = null;
    	long recordedLength = 0;
    	if(recordThread != null){
    		pcmAudioPath = recordThread.getFilePath();
    		recordedLength = recordThread.getBytesRecorded();
    		recordThread.stopRecording();
    		recordThread = null;
    	}
    	if(audioRecord!= null){
    		audioRecord.release();
    		audioRecord = null;
    	}
    	if(pcmAudioPath != null){
			// The WAV path is the tmp path with "tmp" replaced by "wav", the rule VoiceProcessTask
			// relies on to find it.
			String wavFilePath = pcmAudioPath.replace("tmp", "wav");
			File wavFile = new File(wavFilePath);
			// An empty file is created if absent; a failure is only printed, and conversion still
			// starts.
			if (!wavFile.exists()) {
				try {
					wavFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			PcmToWavConverter converter = new PcmToWavConverter(pcmAudioPath, wavFilePath, recordedLength);
			// This method returns without waiting for the converter.
			converter.start();
		}
    }
    //for realtime effect
    public static void setTempo(String tempo){
    	// Applies only to a running playback thread; otherwise the value is dropped, and the next
    	// startPcmPlayback takes its tempo from its own argument.
    	if(playThread != null)
    		playThread.setTempo(tempo);
    }
    public static void setPitch(String pitch){
    	if(playThread != null)
    		playThread.setPitch(pitch);
    }
    public static void stopPcmPlayback(){
    	Logger.debug(AudioController.class,"stopPCMPlay");
    	if(playThread != null){
    		playThread.stopPlayback();
    		playThread = null;
    	}
    	if(audioTrack != null){
    		audioTrack.release();
    		audioTrack = null;
    	}
    }
    public static boolean startPcmPlayback(String audioPath,boolean isLoop , Handler handler,Stoppable callback,String tempo,String pitch){
    	Logger.debug(AudioController.class,"playPCM path = "+audioPath);
    	// SoundTouch gets the same rate and two channels, matching the stereo channelConfig.
    	SoundTouchAgent.getInstance().setupAudioParameters(sampleRate, 2);
    	if(audioTrack != null){
    		audioTrack.flush();
    		audioTrack.release();
			audioTrack = null;
    	}
		int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		Logger.debug(AudioController.class,"mTrackBufSize = "+minBufSize);
		// A negative size is an AudioTrack error code, so playback does not start.
		if(minBufSize < 0)
			return false;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,AudioFormat.ENCODING_PCM_16BIT,minBufSize,AudioTrack.MODE_STREAM);
		// Reads use twice the track minimum, e.g. a minimum of 1024 bytes gives 2048-byte reads.
		playThread = new PcmPlaybackThread(audioPath,minBufSize<<1,audioTrack,isLoop,callback,handler);
		// Set before start, so the first chunks already use the requested effect.
		playThread.setTempo(tempo);
		playThread.setPitch(pitch);
		playThread.start();
		return true;
    }
    
    public static boolean startRecording(String filePath,Handler handler){
    	if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
    	minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		Logger.debug(AudioController.class,"pcmBufferSize = " + minBufferSize);
		// A negative size means the rate, channel or encoding is unsupported, so recording does
		// not start.
		if (minBufferSize < 0)
			return false;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		Logger.debug(AudioController.class,"pcmRecorder.getState() = " + audioRecord.getState());
		// The thread gets twice the minimum buffer for its reads, as on the playback side.
		recordThread = new PcmRecordingThread(filePath, minBufferSize << 1, audioRecord, handler);
		recordThread.start();
		
		return true;
    }
    public static boolean playResource(int resId,boolean isLoop,OnCompletionListener listener){
    	Logger.debug(AudioController.class,"play resID = "+resId);
    	if(mediaPlayer != null){
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	// Uses the app context kept in StoragePaths, which must be set before any resource plays;
    	// a null result is logged and returns false.
    	mediaPlayer = MediaPlayer.create(StoragePaths.appContext, resId);
		if(mediaPlayer != null){
			try {
				mediaPlayer.setLooping(isLoop);
				mediaPlayer.setOnCompletionListener(listener);
				mediaPlayer.start();
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}else{ Logger.error(AudioController.class,"create mediaPlayer failed!!!"); }
		return false;
    }
    public static void stopPlayResource(){
    	Logger.debug(AudioController.class,"stopPlay");
    	if(mediaPlayer != null){
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }	

}
