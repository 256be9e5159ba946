/*
 * Callback the voice store fires after its rows are deleted.
 */
package com.pelroro.database;

/**
 * 声音列表发生变化接口
 * 
 */
public interface VoiceStoreListener {
    public void onVoicesChanged();
}
