/*
 * Builds CREATE TABLE statements by reflecting over the table-bean classes. tableName and columns
 * derive the names and fields, and create assembles one statement from them. getTableCommands
 * returns a statement for every bean in TABLES, and the two DBv2 methods return the statements for
 * the two record tables alone.
 */
package com.chinamobile.ots.engine.auto.db.util;

import com.chinamobile.ots.engine.auto.db.tbbean.TAnswer;
import com.chinamobile.ots.engine.auto.db.tbbean.TBrowse;
import com.chinamobile.ots.engine.auto.db.tbbean.TDial;
import com.chinamobile.ots.engine.auto.db.tbbean.TDns;
import com.chinamobile.ots.engine.auto.db.tbbean.TEmail;
import com.chinamobile.ots.engine.auto.db.tbbean.THttpDownload;
import com.chinamobile.ots.engine.auto.db.tbbean.TMms;
import com.chinamobile.ots.engine.auto.db.tbbean.TMonitor;
import com.chinamobile.ots.engine.auto.db.tbbean.TPing;
import com.chinamobile.ots.engine.auto.db.tbbean.TSms;
import com.chinamobile.ots.engine.auto.db.tbbean.TSpeedTest;
import com.chinamobile.ots.engine.auto.db.tbbean.TStayInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TToolRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTrafficInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TVideo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The report database's tables, made from the table beans: table t_<bean name without its T,
 * lower case>, a column for each field (lower case), "id" an auto-numbered key, else "date" the
 * key.
 */
public class ReportDBSqlFactory {
    /**
     * The order here is the order of getTableCommands' list. A new bean gets a table only once it
     * is added here.
     */
    private static final Class<?>[] TABLES = {TSpeedTest.class, TBrowse.class, TDial.class, TAnswer.class, TEmail.class,
            THttpDownload.class, TMms.class, TSms.class, TPing.class, TVideo.class, TDns.class, TMonitor.class,
            TToolRecordInfo.class, TTaskRecordInfo.class, TTrafficInfo.class, TStayInfo.class};

    public static String tableName(Class<?> bean) {
        // Drops the first character of the simple name and lower-cases the rest. For example,
        // TSpeedTest gives t_speedtest and THttpDownload gives t_httpdownload.
        return "t_" + bean.getSimpleName().substring(1).toLowerCase();
    }

    /** The bean's columns: its instance fields, in their order. */
    public static List<Field> columns(Class<?> bean) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : bean.getDeclaredFields()) {
            // Static and synthetic fields are left out, so only the bean's own instance fields
            // become columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Made accessible so callers can read and write the private bean fields through
                // the returned Field objects.
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    static String create(Class<?> bean) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(bean) + " (");
        for (Field field : columns(bean)) {
            String name = field.getName().toLowerCase();
            Class<?> type = field.getType();
            // String maps to TEXT and double to REAL. Every other type, including long, int and
            // Long, maps to INTEGER, so a float or boolean field would also get INTEGER.
            sql.append(name).append(type == String.class ? " TEXT" : type == double.class ? " REAL" : " INTEGER");
            // Checked on the lower-cased name, so a field named Id or DATE also becomes a key.
            if (name.equals("id")) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            } else if (name.equals("date")) {
                sql.append(" PRIMARY KEY");
            }
            sql.append(", ");
        }
        // Cuts off the trailing comma and space. For TStayInfo's fields date, stay2G, stay3G and
        // stayLTE in that order, the result is CREATE TABLE IF NOT EXISTS t_stayinfo (date TEXT
        // PRIMARY KEY, stay2g INTEGER, stay3g INTEGER, staylte INTEGER).
        return sql.substring(0, sql.length() - 2) + ")";
    }

    /**
     * Each statement uses IF NOT EXISTS, so running the list on a database that already has some
     * tables leaves those tables and their rows as they are. It also adds no new columns to them.
     */
    public static List<String> getTableCommands() {
        List<String> commands = new ArrayList<String>();
        for (Class<?> bean : TABLES) {
            commands.add(create(bean));
        }
        return commands;
    }

    /**
     * The same statement getTableCommands builds for TToolRecordInfo, for creating that one table
     * on its own.
     */
    public static String getToolRecordInfoTableCommandsDBv2() {
        return create(TToolRecordInfo.class);
    }

    /**
     * The same statement getTableCommands builds for TTaskRecordInfo, for creating that one table
     * on its own.
     */
    public static String getTaskRecordInfoTableCommandsDBv2() {
        return create(TTaskRecordInfo.class);
    }
}
