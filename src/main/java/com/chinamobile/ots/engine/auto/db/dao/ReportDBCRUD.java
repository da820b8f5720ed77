/*
 * Opens the report SQLite database at a path chosen from storage state, app version code and an
 * optional directory, and creates its tables. It also migrates the tool and task record tables to
 * schema version 2. The constructor opens one writable connection and wraps it in a DAO, and the
 * public insert, query, update and delete methods forward to that DAO. The version 2 migration
 * renames each table, recreates it, copies its rows with '0' in the added columns and drops the
 * renamed copy.
 */
package com.chinamobile.ots.engine.auto.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.util.ReportDBSqlFactory;
import com.chinamobile.ots.engine.auto.db.util.SDSQLiteOpenHelper;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.SDcardUtil;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.List;

public class ReportDBCRUD extends SDSQLiteOpenHelper {

    /**
     * Single connection opened in the constructor; close() sets it to null, so a repeated close
     * does nothing.
     */
    private SQLiteDatabase db = null;

    /**
     * Built in the constructor, or earlier by onUpgrade if that runs while the database is being
     * opened.
     */
    public ReportDBSqliteDAO dao = null;
    // 数据库存放路径
	private String dbDir = "";
    // 数据库名称
    public final static String DB_NAME = "report_db";
    /**
     * Assigned before getWritableDatabase, since onUpgrade reads it to build the
     * shared-preferences helper.
     */
    private Context context = null;
    //DB更新-增加记录AppID字段
	private String CREATE_TEMP_TABLE_TOOL = "alter table " + "t_toolrecordinfo"
			+ " rename " + "to " + "_temp_T_ToolRecordInfo";
	/**
	 * The copy is positional: the version 2 tool table must hold the old columns in their old
	 * order plus one trailing column, which receives '0'.
	 */
	private String INSERT_DATA_TOOL = "insert into " + "t_toolrecordinfo" + " select *,'0' from "
			+ "_temp_T_ToolRecordInfo";
	private String DROP_TEMP_TOOL = "drop table " + "_temp_T_ToolRecordInfo";
	private String CREATE_TEMP_TABLE_TASK = "alter table " + "t_taskrecordinfo"
			+ " rename " + "to " + "_temp_T_TaskRecordInfo";
	/**
	 * Likewise, the version 2 task table gains two trailing columns, both filled with '0'.
	 */
	private String INSERT_DATA_TASK = "insert into " + "t_taskrecordinfo" + " select *,'0','0' from "
			+ "_temp_T_TaskRecordInfo";	
	private String DROP_TEMP_TASK = "drop table " + "_temp_T_TaskRecordInfo";

    @SuppressWarnings("deprecation")
	public ReportDBCRUD(Context context, String dbFileDir) {
        // getDBFilePath is static because it runs in the super() arguments, before the instance
        // exists; 2 is the schema version that onUpgrade compares against.
        super(context, getDBFilePath(context,dbFileDir), null, 2);//版本号2，增加记录AppID字段

        this.context = context;
        this.db = this.getWritableDatabase();

        if (dao == null) {
            dao = new ReportDBSqliteDAO(db);
        }

        dbDir = dbFileDir;
        // Runs the table commands on every construction, whether or not the helper already called
        // onCreate itself.
        onCreate(db);
    }

    @Override
    public void close() {
        if (null != db) {
            db.close();
            db = null;
        }
    }

    /**
     * 删除数据库文件
     */
    public boolean deleteDBFile() {
        boolean deleted = false;
        // 先删除数据库文件
        File deleteFile = new File(getDBFilePath(context, dbDir));
		// The path is recomputed from the stored context and directory, so it names the opened
		// file only while those inputs still yield the same path.
		SQLiteDatabase.deleteDatabase(deleteFile);
        // 文件仍存在时再直接删除，返回值为该次删除的结果
        if (deleteFile.exists()) {
            deleted = deleteFile.delete();
        }

        this.close();
        return deleted;
    }

    /**
     * insert.
     *
     * @param tbean
     * @param selective
     */
    public <T> T insert(T tbean, boolean selective) {
        // This and the following CRUD methods forward unchanged to the DAO built on the
        // constructor's connection.
        return dao.insert(tbean, selective);
    }

    public <T> int delete(T tbean) {
        return dao.delete(tbean);
    }

    public <T> T queryByPrimaryKey(T tbean) {
        return dao.loadByPrimaryKey(tbean);
    }

    public <T> T queryByPosition(T tbean, int position) {
        return dao.queryByPosition(tbean, position);
    }

    public <T> List<T> queryAll(T tbean, String orderBy) {
        return dao.loadAll(tbean, orderBy);
    }

    public int updateByPrimaryKey(Object tbean, boolean selective) {
        return dao.updateByPrimaryKey(tbean, selective);
    }

    /**
     * @param tbean    表对应的实例
     * @param columns  需要返回的字段名称的数组，如果为null，则返回所有的字段值
     * @param selectStr sql中查询语句中?之前的，如:" name = ? and key = ? "
     * @param selArgs  sql中查询语句中?的值，如： new String[]{"",""}
     * @param groupBy  分组语句
     * @param having   分组内的筛选语句
     * @param orderBy  排序语句
     * @return 和表bean对应的实例
     */
    public <T> List<T> queryByCondition(T tbean, String[] columns, String selectStr,
                                        String[] selArgs, String groupBy, String having, String orderBy) {
        return dao.queryByCondition(tbean, columns, selectStr, selArgs,
                groupBy, having, orderBy);
    }

    public <T> boolean queryIsHasColumn(T tbean, String columnName) {
        return dao.queryIsHasColumn(tbean, columnName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Needed because queryIsHasColumn goes through the DAO, and this method may run before the
		// constructor assigns it.
		if (dao == null) {
			dao = new ReportDBSqliteDAO(db);
		}
		OTSSharedPreferencesUtil spUtil = new OTSSharedPreferencesUtil(context);
		// The shared-preference flag, kept per database path, limits the rebuild to one run per
		// database. The appid check skips it when the column already exists.
		boolean isUpgrade = spUtil.getBoolean("isUpgrade" + getDatabaseName(), false);
		if (!isUpgrade) {
			// Only the task table is probed for appid; its absence is taken to mean that both
			// tables still have the version 1 layout.
			if (oldVersion < newVersion
					&& !queryIsHasColumn(new TTaskRecordInfo(), "appid")) {
				// Each table is renamed before its new definition is created, because both use the
				// same name; the renamed copy is dropped only after its rows are copied.
				db.execSQL(CREATE_TEMP_TABLE_TOOL);
				db.execSQL(ReportDBSqlFactory.getToolRecordInfoTableCommandsDBv2());
				db.execSQL(INSERT_DATA_TOOL);
				db.execSQL(DROP_TEMP_TOOL);
				db.execSQL(CREATE_TEMP_TABLE_TASK);
				db.execSQL(ReportDBSqlFactory.getTaskRecordInfoTableCommandsDBv2());
				db.execSQL(INSERT_DATA_TASK);
				db.execSQL(DROP_TEMP_TASK);
				// The flag is stored only after all eight statements ran without throwing.
				spUtil.setBoolean("isUpgrade" + getDatabaseName(), true);
			}
		}
    }

    private static String getDBFilePath(Context c, String dir) {
        String dbFilePath = "";
        // Without an SD card, the app's private files directory is used and dir is ignored.
        if (SDcardUtil.checkSDCard()) {
            if (TextUtils.isEmpty(dir)) {
                // Version code 1 keeps the older per-version layout under
                // ots/<versionName>/detail_report on external storage.
                if (ComponentUtil.getSelfVersionCode(c) == 1) {// 旧版本目录
                    String versionName = ComponentUtil.getSelfVersionName(c);
                    dbFilePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + "ots" + File.separator + versionName + "/detail_report";
                } else {
                    dbFilePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + OTSDirManager.OTS_DB_DIR
                            + File.separator + DB_NAME;
                }
            } else {
                // dir is appended to the external root without a separator, so it must start with
                // one; for example "/ots/db/report" gives <external root>/ots/db/report.
                dbFilePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + dir;
            }
        } else {
            dbFilePath = c.getFilesDir().getAbsolutePath() + File.separator + DB_NAME;
        }
        return dbFilePath;
    }

    private void createTable(SQLiteDatabase db) {
        // A null database is skipped without running any command.
        if (null == db) {
            return;
        }
        // Each command runs in its own try block, so one failing command, such as creating a table
        // that already exists, does not stop the rest.
        List<String> tableCommands = ReportDBSqlFactory.getTableCommands();
        for (final String tableCommand : tableCommands) {
            try {
                db.execSQL(tableCommand);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
