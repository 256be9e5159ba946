/*
 * Declares one stop() operation for objects that can be stopped.
 */
package com.pelroro.voicechanger.utils;

public interface Stoppable {
	void stop();
}
