/*
 * Opens the app's SQLite database file and builds its schema by running ConfigDataBase's SQL
 * statements in order.
 */
package com.quadanex.pixelfilter.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadanex.pixelfilter.database.ConfigDataBase;

/**
 * Creates the CONFIG table with its default row id 1 on first use, and again on an upgrade.
 */
public class HelperDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pixelfilter.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade once on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public HelperDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in list order inside the transaction that SQLiteOpenHelper opens around
        // onCreate, so one that fails leaves no half-built schema.
        for (String sql : ConfigDataBase.getSQLUpdates()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
