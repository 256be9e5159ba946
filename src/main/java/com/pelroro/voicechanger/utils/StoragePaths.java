package com.pelroro.voicechanger.utils;

import android.content.Context;
import android.os.Environment;

/**
 * originalDir and effectDir end with "/", so a file name can be appended directly.
 */
public class StoragePaths {
	/**
	 * Must be set before AudioController.playResource runs.
	 */
	public static Context appContext = null;
	/** The parent directory of the app. */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MediaBox";

    /** For storing audio original voice.*/
    public static final String originalDir = externalDir + "/Original/";

    /** For storing voice after change voice.*/
    public static final String effectDir = externalDir + "/Effect/";
}
