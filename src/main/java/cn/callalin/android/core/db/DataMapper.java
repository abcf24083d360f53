package cn.callalin.android.core.db;

import android.database.Cursor;

/**
 * Turns the current row of a cursor into a value, for queries that return no entity.
 */
public interface DataMapper<T> {
    T mapper(Cursor cursor);
}
