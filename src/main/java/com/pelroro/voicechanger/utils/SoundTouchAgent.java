/*
 * Java face of the native soundtouch library, which is loaded when the class initialises. It is
 * offered as one lazily created shared instance whose audio methods are native.
 */
package com.pelroro.voicechanger.utils;

public class SoundTouchAgent {
	static {
        System.loadLibrary("soundtouch");
    }
	
	private static SoundTouchAgent instance = null;
	
    public static SoundTouchAgent getInstance() {
    	// Created on the first call and reused afterwards, so PCM playback and file processing
    	// share one agent.
    	if(instance == null)
    		instance = new SoundTouchAgent();
    	return instance;
    }
    private SoundTouchAgent() {
    	Logger.debug(SoundTouchAgent.class,"construct");
    }

    public native void setupAudioParameters(int sampleRate,int channels);
    public native void putSampleByBytes(byte[] audio, int nbytes);
    /**
     * PcmPlaybackThread treats the return value as the byte count to write and stops draining when
     * it is zero or below.
     */
    public native int getSampleByBytes(byte[] audioOut, int nbytes);
    public native String getVersion();
    public native void updateTempo(String tempo);
    public native void updatePitch(String pitch);
    public native void processVoice(int argc,String[] argv);
}
