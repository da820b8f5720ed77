/*
 * Lets SQLiteOpenHelper open a database at a full file path by creating the parent folders first.
 * Subclasses still supply onCreate and onUpgrade.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SQLite open helper for a database file at an absolute path (on external storage), whose
 * folder it makes.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDSQLiteOpenHelper(Context context, String dbFilePath, SQLiteDatabase.CursorFactory factory, int version) {
        // makeParent runs while the arguments are evaluated, so the folders exist before the
        // superclass constructor receives the path as the database name.
        super(context, makeParent(dbFilePath), factory, version);
    }

    private static String makeParent(String dbFilePath) {
        File parent = new File(dbFilePath).getParentFile();
        // A bare file name has no parent, so nothing is created. The result of mkdirs is not
        // checked.
        if (parent != null) {
            parent.mkdirs();
        }
        return dbFilePath;
    }
}
