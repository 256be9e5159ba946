/*
 * Process-wide store over the voice table that deletes rows by name or all at once, and notifies
 * registered listeners after each delete. The single instance is created by the first getInstance
 * call under a class lock. If open was not called first, the first delete opens the writable
 * database itself. Listeners are kept in a set, so adding the same listener twice registers it
 * only once.
 */
package com.pelroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

/**
 * Voice's 数据库接口
 * 
 */
public class VoiceStore {

	private VoiceDatabaseHelper helper;

	private SQLiteDatabase database;

	private static final Object lock = new Object();

	private static VoiceStore instance = null;

	private final HashSet<VoiceStoreListener> listeners = new HashSet<VoiceStoreListener>();

	/**
	 * Set to -1 by every delete.
	 */
	private int lastId = -1;

	private VoiceStore(Context context) {
		helper = new VoiceDatabaseHelper(context);
	}

	/**
	 * Only the first caller's context builds the helper; contexts passed in later calls are
	 * ignored.
	 */
	public static VoiceStore getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new VoiceStore(context);
			}
			return instance;
		}
	}

	public void addListener(VoiceStoreListener listener) {
		listeners.add(listener);
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		database = helper.getWritableDatabase();
	}

	/**
	 * 根据名称删除音频
	 * 
	 * @param name 名称
	 */
	public void deleteVoice(String name) {
		if (database == null) { // 数据库未打开
			open();
		}
		database.delete("mediabox_voice_changer", "voice_name = ?", new String[] { String.valueOf(name) });
		lastId = -1;
		for (VoiceStoreListener listener : listeners) {
			listener.onVoicesChanged();
		}
	}

	public void deleteAll() {
		if (database == null) { // 数据库未打开
			open();
		}
		database.delete("mediabox_voice_changer", null, null);
		lastId = -1;
		for (VoiceStoreListener listener : listeners) {
			listener.onVoicesChanged();
		}
	}
}
