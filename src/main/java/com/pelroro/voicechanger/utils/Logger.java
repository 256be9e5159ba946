/*
 * Thin wrappers over android.util.Log that tag each line with the given class's full name.
 */
package com.pelroro.voicechanger.utils;

import android.util.Log;

public class Logger {

	public static void error(Class cls,String message){
		Log.e(cls.getName(), message);
	}
	public static void debug(Class cls,String message){
		Log.d(cls.getName(), message);
	}
}
