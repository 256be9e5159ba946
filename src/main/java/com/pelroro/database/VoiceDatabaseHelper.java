/*
 * Defines the SQLite schema for stored voices: one table keyed by an autoincrement id, holding a
 * required name, optional deform names and a required timestamp. At schema version 1 any upgrade
 * drops the table and recreates it empty, discarding every row.
 */
package com.pelroro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VoiceDatabaseHelper extends SQLiteOpenHelper {

    public VoiceDatabaseHelper(Context context) {
        super(context, "mediabox_voice_changer", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mediabox_voice_changer (_id INTEGER PRIMARY KEY AUTOINCREMENT, voice_name TEXT NOT NULL, voice_deform_names TEXT, timestamp INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS mediabox_voice_changer");
        onCreate(db);
    }

}
