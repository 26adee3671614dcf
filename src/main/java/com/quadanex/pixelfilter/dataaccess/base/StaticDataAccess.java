/*
 * Gives every caller one shared SQLiteDatabase, opened through HelperDataBase on the first call
 * and reused afterwards.
 */
package com.quadanex.pixelfilter.dataaccess.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadanex.pixelfilter.database.helper.HelperDataBase;

public class StaticDataAccess {
    private static SQLiteDatabase sqLiteDatabase = null;
    private static HelperDataBase helperDataBase = null;

    public static SQLiteDatabase getSqLiteDatabase(Context context) {
        // Only the first call's context is used; later contexts are ignored once the database is
        // open.
        if (sqLiteDatabase == null) {
            helperDataBase = new HelperDataBase(context);
            sqLiteDatabase = helperDataBase.getReadableDatabase();
        }
        return sqLiteDatabase;
    }

}
