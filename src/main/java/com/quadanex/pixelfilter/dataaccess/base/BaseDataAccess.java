/*
 * Generic table access: a subclass supplies the table name, the column projection, a where clause
 * that identifies one item, and the mappings between rows and items, and inherits delete, exists,
 * get, list, insert, update and insert-or-update operations. Each item-based overload builds its
 * where clause with getWhereID and delegates to the string-based overload of the same name. All
 * instances share the single database handle from StaticDataAccess. The write methods catch
 * exceptions, log them and return 0. The read methods return null or an empty list when mapping
 * fails.
 */
package com.quadanex.pixelfilter.dataaccess.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseDataAccess<T> {
    protected String _table;
    protected SQLiteDatabase sqLiteDatabase = null;

    /**
     * If getting the database throws, the error is logged and the object is still built, with both
     * fields left null, because _table is assigned only after the lookup.
     */
    protected BaseDataAccess(Context context, String table) {
        try{
            sqLiteDatabase = StaticDataAccess.getSqLiteDatabase(context);
            _table = table;
        }catch(Exception ex){
            Log.e("BaseDataAccess", "Opening the database failed", ex);
        }
    }

    public Integer deleteItem(T item) {
        return deleteItem(getWhereID(item));
    }

    public Integer deleteItem(String where) {
        int result;
        try {
            // No selection arguments are passed, so the where clause must carry its own values; a
            // null where deletes every row. Returns the number of rows removed.
            result = sqLiteDatabase.delete(_table, where, null);
        } catch (Exception ex) {
            result = 0;
            Log.d("BaseDataAccess", ex.getMessage());

        }
        return result;
    }

    public Boolean existItem(T item) {
        return existItem(getWhereID(item));
    }

    public Boolean existItem(String where) {
        // Counts matching rows without reading them; there is no try here, so a failure reaches
        // the caller.
        return DatabaseUtils.queryNumEntries(sqLiteDatabase, _table, where) > 0;
    }

    public T getItem(T item) {
        return getItem(getWhereID(item));
    }

    public T getItem(String where) {
        T result = null;
        // The cursor is created before the try, so an error while querying propagates; the finally
        // block only closes a cursor that was opened.
        Cursor cursor = sqLiteDatabase.query(_table, getColumns(), where, null, null, null, null);
        try {
            // An item is returned only when exactly one row matches; zero matches or two or more
            // give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = mapCursorToItem(cursor);
            }
        } catch (Exception ex) {
            Log.d("BaseDataAccess", ex.getMessage());
        } finally {
            cursor.close();
        }

        return result;
    }

    // Returns all rows, sorted by the given order clause
    public ArrayList<T> getListItems(String orderBy) {
        return getListItems("", orderBy);
    }

    public ArrayList<T> getListItems(String where, String orderBy) {
        ArrayList<T> result;
        Cursor cursor = sqLiteDatabase.query(_table, getColumns(), where, null, null, null, orderBy);
        try {
            result = new ArrayList<>();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // mapCursorToItem must read only the current row, because this loop moves the
                    // cursor itself.
                    result.add(mapCursorToItem(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.d("BaseDataAccess", ex.getMessage());
            // A mapping failure discards the rows already collected and returns an empty list.
            result = new ArrayList<>();
        } finally {
            cursor.close();
        }
        return result;
    }

    public Integer insertItem(T item) {
        int result;
        try {
            // With CONFLICT_IGNORE, insertWithOnConflict returns the new row id, or -1 when no row
            // was inserted; the long id is narrowed to int, and an exception gives 0, so callers
            // can see an id, -1 or 0.
            result = (int) sqLiteDatabase.insertWithOnConflict(_table, null, mapItemToContentValues(item), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            result = 0;
            Log.d("BaseDataAccess", ex.getMessage());
        }
        return result;
    }

    public Integer setItem(T item) {
        return setItem(item, getWhereID(item));
    }

    /**
     * The result means different things: rows updated on the update path, the row id on the insert
     * path. If several rows match, they are all updated.
     */
    public Integer setItem(T item, String where) {
        int result;
        try {
            // The existence check and the write are two separate statements, not one transaction.
            if (existItem(where)) {
                result = updateItem(item, where);
            } else {
                result = insertItem(item);
            }
        } catch (Exception ex) {
            result = 0;
            Log.d("BaseDataAccess", ex.getMessage());
        }
        return result;
    }

    public Integer updateItem(T item) {
        return updateItem(item, getWhereID(item));
    }

    public Integer updateItem(T item, String where) {
        int result;
        try {
            // Returns the number of rows changed; with CONFLICT_IGNORE a row that would break a
            // constraint is left unchanged rather than raising an error.
            result = sqLiteDatabase.updateWithOnConflict(_table, mapItemToContentValues(item), where, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            result = 0;
            Log.d("BaseDataAccess", ex.getMessage());
        }
        return result;
    }

    protected abstract String[] getColumns();

    /**
     * Must return a complete where clause with literal values, since every caller passes null
     * selection arguments.
     */
    protected abstract String getWhereID(T item);

    /**
     * Called with the cursor already positioned on the row to map.
     */
    protected abstract T mapCursorToItem(Cursor cursor);

    protected abstract ContentValues mapItemToContentValues(T item);
}
