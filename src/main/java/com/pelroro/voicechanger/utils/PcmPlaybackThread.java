/*
 * Streams a raw PCM file into an AudioTrack on its own thread: directly when tempo and pitch are
 * both "0", otherwise through the shared SoundTouchAgent. stopPlayback, called from another
 * thread, sets a volatile flag and stops the track; the read loop checks the flag after each read.
 * Looping replays the file until stopped; a natural end without looping calls the callback and
 * releases the track. An error or a missing file is posted to the handler as message 4 or 5.
 */
package com.pelroro.voicechanger.utils;

import android.media.AudioTrack;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class PcmPlaybackThread extends Thread {
		
		int bufferSize;
		AudioTrack audioTrack;
		String path;
		/**
		 * Written by stopPlayback on another thread, so volatile lets the loop see it.
		 */
		volatile boolean stopRequested = false;
		boolean looping = false;
		Stoppable callback;
		String tempo = "0";
		String pitch = "0";
		/**
		 * Set by setTempo or setPitch and cleared by the loop when it pushes both values to
		 * SoundTouch.
		 */
		boolean paramsChanged = false;
		Handler handler = null;
		PcmPlaybackThread(String path, int bufferSize, AudioTrack audioTrack, boolean looping,Stoppable callback,Handler handler) {
			this.path = path;
			this.bufferSize = bufferSize;
			this.audioTrack = audioTrack;
			this.looping = looping;
			this.callback = callback;
			this.handler = handler;
		}

		/**
		 * Synchronized with the end-of-file block, so stopping and the final release of the track
		 * cannot interleave.
		 */
		synchronized void stopPlayback() {
			stopRequested = true;
			if(audioTrack != null)
				audioTrack.stop();
		}
		void setTempo(String tempo){
			// Only a real change marks paramsChanged, so repeating the same value does not resend
			// it to SoundTouch.
			if(!tempo.equals(this.tempo)){
				this.tempo = tempo;
				paramsChanged = true;
			}
		}
		void setPitch(String pitch){
			if(!pitch.equals(this.pitch)){
				this.pitch = pitch;
				paramsChanged = true;
			}
		}
		@Override 
		public void run() {
			File pcmFile = new File(path);
			if(pcmFile.exists()){
				// Each pass reopens the file from its start; a stop request, or playing without
				// looping, ends after one pass.
				do {
				BufferedInputStream bufferIS = null;
				try {
					bufferIS = new BufferedInputStream(new FileInputStream(pcmFile));
					byte[] pcm = new byte[bufferSize];
					int retBytes;
					audioTrack.play();
					while ((retBytes = bufferIS.read(pcm, 0, bufferSize)) != -1 && !stopRequested) {
						// Both "0" means no effect, so bytes go straight to the track and
						// SoundTouch is skipped.
						if(tempo.equalsIgnoreCase("0") && pitch.equalsIgnoreCase("0")){
							audioTrack.write(pcm, 0, retBytes);
						}else{
							//only set it when params changed
							if(paramsChanged){
								paramsChanged = false;
								SoundTouchAgent.getInstance().updateTempo(tempo);
								SoundTouchAgent.getInstance().updatePitch(pitch);
							}
							
					    	SoundTouchAgent.getInstance().putSampleByBytes(pcm, retBytes);
					    	int receiveNum = 0;
				            // Drains SoundTouch a full buffer at a time until it returns nothing, so a
				            // slower tempo can give back more bytes than were put in.
				            do{
				            	receiveNum = SoundTouchAgent.getInstance().getSampleByBytes(pcm, bufferSize);
				            	audioTrack.write(pcm, 0, receiveNum);
				            }
				            while (receiveNum > 0);
						}
					}
					
					Logger.debug(AudioController.class,"ReadPCMThread to end End!!! isStop = " + stopRequested);
					synchronized(this){
					// Only a natural end without looping hands back: callback.stop(), then the
					// track is stopped, released and nulled under the lock, so a later
					// stopPlayback sees null and skips audioTrack.stop().
					if(!stopRequested && !looping){
						callback.stop();
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
					}}
					
				} catch (Exception e) {
					// Any failure in a pass is printed and posted as message 4 when a handler is
					// set; with looping on, the do-while then tries the file again.
					e.printStackTrace();
					if(handler != null)
						handler.sendEmptyMessage(4);
				}finally{
					if(bufferIS != null){
						try {
							bufferIS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}}while(looping && !stopRequested);
			}else{
				// A missing file ends the thread at once and posts message 5 for the UI.
				Logger.debug(AudioController.class,path+" was not exists ");
				if(handler != null)
					handler.sendEmptyMessage(5);
			}
		}
	}
