/*
 * Bean classes map to SQLite rows without per-table code. ReportDBSqlFactory gives each class's
 * table name and column fields, values() turns a bean into ContentValues, and read() builds a
 * fresh bean from one cursor row. Column names are the field names lower-cased, so successRate
 * becomes successrate. Delete, load and update all find a row through key(). Queries go through
 * readAll, which always closes its cursor.
 */
package com.chinamobile.ots.engine.auto.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.ots.engine.auto.db.util.ReportDBSqlFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes table beans (see ReportDBSqlFactory) by reflection. A bean's key is its "id"
 * field, else its "date" field. "selective" leaves out the fields that are null.
 */
public class ReportDBSqliteDAO {
    private final SQLiteDatabase db;

    public ReportDBSqliteDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The column fields are scanned in order and id is returned as soon as it is found. date is
     * kept only as a fallback. A class with neither gives null, and then delete, loadByPrimaryKey,
     * queryByPosition and updateByPrimaryKey throw NullPointerException.
     */
    private static Field key(Class<?> bean) {
        Field date = null;
        for (Field field : ReportDBSqlFactory.columns(bean)) {
            if (field.getName().equals("id")) {
                return field;
            } else if (field.getName().equals("date")) {
                date = field;
            }
        }
        return date;
    }

    /**
     * IllegalAccessException is wrapped in IllegalStateException, so the public methods declare no
     * checked exceptions.
     */
    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One entry is built per column field, so the ContentValues hold exactly the columns of that
     * bean's class.
     */
    private static ContentValues values(Object bean, boolean selective) {
        ContentValues values = new ContentValues();
        for (Field field : ReportDBSqlFactory.columns(bean.getClass())) {
            Object value = get(field, bean);
            String column = field.getName().toLowerCase();
            // A null id is never written, so SQLite assigns one on insert and an update leaves the
            // row's id alone. Other nulls are written as NULL only when not selective.
            if (value == null) {
                if (!selective && !column.equals("id")) {
                    values.putNull(column);
                }
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                // Anything else, such as a String or Boolean, is stored as its String.valueOf
                // text, so true becomes "true".
                values.put(column, String.valueOf(value));
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Cursor cursor, T template) {
        try {
            // The bean's class needs a no-argument constructor. A new bean is made for each row,
            // so the template supplies only its class.
            T bean = (T) template.getClass().getDeclaredConstructor().newInstance();
            for (Field field : ReportDBSqlFactory.columns(template.getClass())) {
                int index = cursor.getColumnIndex(field.getName().toLowerCase());
                // A field whose column is missing from the result, or is NULL in this row, keeps
                // the new bean's default: 0 for a primitive, or null for a boxed Long id.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                // Any type other than String, double or int falls to getLong, which suits long and
                // Long fields such as time and id.
                field.set(bean, type == String.class ? cursor.getString(index)
                        : type == double.class || type == Double.class ? (Object) cursor.getDouble(index)
                        : type == int.class || type == Integer.class ? (Object) cursor.getInt(index)
                        : (Object) cursor.getLong(index));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The finally block closes the cursor even when read throws partway through. Beans come back
     * in cursor order.
     */
    private static <T> List<T> readAll(Cursor cursor, T template) {
        List<T> beans = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                beans.add(read(cursor, template));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    private static String[] keyArgs(Object bean) {
        // This gives the key value as text, so an id of 5 gives {"5"}. A null key value gives
        // {"null"}, which matches no row.
        return new String[] {String.valueOf(get(key(bean.getClass()), bean))};
    }

    /** Inserts the bean; it is returned with its new id, or null when it could not be inserted. */
    public <T> T insert(T tbean, boolean selective) {
        // db.insert returns -1 on failure instead of throwing, hence the test for row < 0.
        long row = db.insert(ReportDBSqlFactory.tableName(tbean.getClass()), null, values(tbean, selective));
        if (row < 0) {
            return null;
        }
        Field key = key(tbean.getClass());
        // Only an id key is filled from the new row ID. For a table keyed by date, the bean is
        // returned as it was passed in.
        if (key != null && key.getName().equals("id")) {
            try {
                // row is boxed as a Long, so this set succeeds only when the id field is long or
                // Long.
                key.set(tbean, row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return tbean;
    }

    public <T> int delete(T tbean) {
        // This returns the number of rows removed, which is 0 when no row has the bean's key
        // value.
        return db.delete(ReportDBSqlFactory.tableName(tbean.getClass()), key(tbean.getClass()).getName() + "=?", keyArgs(tbean));
    }

    public <T> T loadByPrimaryKey(T tbean) {
        // The bean passed in supplies only its class and key value, and null comes back when no
        // row matches.
        List<T> beans = queryByCondition(tbean, null, key(tbean.getClass()).getName() + "=?", keyArgs(tbean), null, null, null);
        return beans.isEmpty() ? null : beans.get(0);
    }

    /** The row at the position (from 0) in key order, or null. */
    public <T> T queryByPosition(T tbean, int position) {
        // "position,1" is SQLite's offset,count limit, so position 2 gives "2,1", the third row in
        // key order.
        Cursor cursor = db.query(ReportDBSqlFactory.tableName(tbean.getClass()), null, null, null, null, null,
                key(tbean.getClass()).getName(), position + ",1");
        List<T> beans = readAll(cursor, tbean);
        return beans.isEmpty() ? null : beans.get(0);
    }

    public <T> List<T> loadAll(T tbean, String orderBy) {
        // orderBy may be null, and then the rows come in whatever order SQLite returns.
        return queryByCondition(tbean, null, null, null, null, null, orderBy);
    }

    public int updateByPrimaryKey(Object tbean, boolean selective) {
        // With selective true, null fields leave the row's values untouched; with false, they are
        // set to NULL, except id. The result is the number of rows changed.
        return db.update(ReportDBSqlFactory.tableName(tbean.getClass()), values(tbean, selective),
                key(tbean.getClass()).getName() + "=?", keyArgs(tbean));
    }

    /** The rows that match, as beans; none when none match. */
    public <T> List<T> queryByCondition(T tbean, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // A null columns array selects every column. With a narrower selection, read leaves the
        // fields whose columns are absent at their defaults.
        return readAll(db.query(ReportDBSqlFactory.tableName(tbean.getClass()), columns, selection, selectionArgs,
                groupBy, having, orderBy), tbean);
    }

    public <T> boolean queryIsHasColumn(T tbean, String column) {
        // table_info gives one row per column, with the column's name in "name". A missing table
        // gives no rows, and so false.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + ReportDBSqlFactory.tableName(tbean.getClass()) + ")", null);
        try {
            while (cursor.moveToNext()) {
                // The match ignores case, so "SuccessRate" finds the successrate column.
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
