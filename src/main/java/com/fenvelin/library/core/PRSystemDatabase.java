/*
 * Keeps the library's persistent state in one SQLite database with three tables. Two are key-value
 * tables of text keyed by a numeric sid (system_tbl and setting_tbl), and alarm_tbl holds rows
 * keyed by a (table_id, table_key) pair that are read back as AlarmTbl objects. One shared helper
 * is built through createInstance and then fetched through getInstance. Every data method is
 * synchronized on that helper: it opens the database, runs one statement or query, then closes the
 * cursor and the database before returning, so calls from different threads run one at a time.
 */
package com.fenvelin.library.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvelin.library.entity.AlarmTbl;
import com.fenvelin.library.util.PRLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PRSystemDatabase extends SQLiteOpenHelper {
    // system_tbl
    private final String CREATE_SYSTEM = "CREATE TABLE system_tbl (sid INTEGER PRIMARY KEY, value TEXT)";
    /**
     * The two bound values fill sid and then value; a sid that already exists violates the primary
     * key, and execSQL throws SQLException.
     */
    private final String INSERT_SYSTEM = "INSERT INTO system_tbl VALUES (?, ?)";
    /**
     * Binds value first and sid second to match the placeholder order; a sid with no row changes
     * nothing and raises no error.
     */
    private final String UPDATE_SYSTEM = "UPDATE system_tbl SET value=? WHERE sid=?";
    private final String SELECT_SYSTEM = "SELECT value FROM system_tbl WHERE sid=?";

    // setting_tbl
    private final String CREATE_SETTING = "CREATE TABLE setting_tbl (sid INTEGER PRIMARY KEY, value TEXT)";
    private final String INSERT_SETTING = "INSERT INTO setting_tbl VALUES (?, ?)";
    private final String UPDATE_SETTING = "UPDATE setting_tbl SET value=? WHERE sid=?";
    private final String SELECT_SETTING = "SELECT value FROM setting_tbl WHERE sid=?";
    /**
     * Yields 0 or 1, since sid is the primary key.
     */
    private final String SELECT_SETTING_CNT = "SELECT count(sid) FROM setting_tbl WHERE sid=?";

    // alarm_tbl
    private final String CREATE_ALARM = "CREATE TABLE alarm_tbl (table_id INTEGER, table_key INTEGER, alarm_date INTEGER, alarm_time INTEGER, class_name TEXT, notification_icon INTEGER, notification_title TEXT, notification_text TEXT, PRIMARY KEY(table_id, table_key))";
    /**
     * The eight placeholders fill the columns in the order CREATE_ALARM declares them, and
     * insertAlarm's argument array follows that same order.
     */
    private final String INSERT_ALARM = "INSERT INTO alarm_tbl VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private final String DELETE_ALARM = "DELETE FROM alarm_tbl WHERE table_id=? AND table_key=?";
    /**
     * SELECT * returns the columns in declaration order, which is why the readers below fetch them
     * by position 0 to 7.
     */
    private final String SELECT_ALARM = "SELECT * FROM alarm_tbl WHERE alarm_date=?";
    private final String SELECT_ALARM_BY_ID = "SELECT * FROM alarm_tbl WHERE table_id=? AND table_key=?";

    /**
     * Set only by createInstance; getInstance returns null until that has run, and each later
     * createInstance call replaces it.
     */
    private static PRSystemDatabase instance;

    public static PRSystemDatabase createInstance(Context context) {
        instance = new PRSystemDatabase(context);
        return instance;
    }

    public static PRSystemDatabase getInstance() {
        return instance;
    }

    /**
     * Opens library2.db at schema version 1; onCreate builds all three tables only when the file
     * is first created.
     */
    public PRSystemDatabase(Context context) {
        super(context, "library2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SYSTEM);
        db.execSQL(CREATE_SETTING);
        db.execSQL(CREATE_ALARM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertSystem(long sid, String value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(INSERT_SYSTEM, new Object[] { sid, value });
        db.close();
    }

    public synchronized void updateSystem(long sid, String value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(UPDATE_SYSTEM, new Object[] { value, sid });
        db.close();
    }

    /**
     * Returns the stored text for sid, or the empty string when no row has that sid.
     */
    public synchronized String selectSystem(long sid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SYSTEM, new String[] { String.valueOf(sid) });
        String value = "";
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    public synchronized void insertSetting(long sid, String value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(INSERT_SETTING, new Object[] { sid, value });
        db.close();
    }

    public synchronized void updateSetting(long sid, String value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(UPDATE_SETTING, new Object[] { value, sid });
        db.close();
    }

    public synchronized String selectSetting(long sid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SETTING, new String[]{String.valueOf(sid)});
        String value = "";
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Counts the rows for sid, which lets a caller choose between insertSetting and updateSetting
     * for the same key.
     */
    public synchronized boolean isExistSetting(long sid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SETTING_CNT, new String[]{String.valueOf(sid)});
        int cnt = 0;
        if (cursor.moveToNext()) {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return cnt != 0;
    }

    public synchronized void insertAlarm(AlarmTbl alarmTbl) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(INSERT_ALARM, new Object[] { alarmTbl.getTableId(), alarmTbl.getTableKey(), alarmTbl.getAlarmDate(), alarmTbl.getAlarmTime(), alarmTbl.getClassName(), alarmTbl.getNotificationIcon(), alarmTbl.getNotificationTitle(), alarmTbl.getNotificationText() });
        db.close();
    }

    public synchronized void deleteAlarm(int tableId, long tableKey) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(DELETE_ALARM, new Object[] { tableId, tableKey });
        db.close();
    }

    /**
     * Collects every alarm whose alarm_date equals the argument exactly, in the order the query
     * returns them; when none match it returns an empty list, never null.
     */
    public synchronized List<AlarmTbl> selectAlarm(long alarmDate) {
        List<AlarmTbl> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_ALARM, new String[]{String.valueOf(alarmDate)});
        while (cursor.moveToNext()) {
            // Positions 0 to 7 are table_id, table_key, alarm_date, alarm_time, class_name,
            // notification_icon, notification_title and notification_text, the same order as the
            // AlarmTbl constructor arguments.
            list.add(new AlarmTbl(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7)));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The primary key allows at most one match, so the loop keeps that row; the method returns
     * null when no row exists.
     */
    public synchronized AlarmTbl selectAlarmById(int tableId, long tableKey) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_ALARM_BY_ID, new String[]{String.valueOf(tableId), String.valueOf(tableKey)});
        AlarmTbl result = null;
        while (cursor.moveToNext()) {
            result = new AlarmTbl(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Writes every setting row and then every alarm row to the debug log. The alarm's second to
     * fourth columns are printed as their long values formatted as yyyy/MM/dd HH:mm:ss.SSS times.
     */
    public synchronized void dump() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM setting_tbl", null);
        PRLog.d("boze", "----- SettingTbl -----");
        while (cursor.moveToNext()) {
            PRLog.d("boze", String.format("%d, %s", cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        cursor = db.rawQuery("SELECT * FROM alarm_tbl", null);
        PRLog.d("boze", "----- AlarmTbl -----");
        while (cursor.moveToNext()) {
            PRLog.d("boze", String.format("%d, %s, %s, %s, %s, %d, %s, %s", cursor.getInt(0), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(1))), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(2))), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(3))), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7)));
        }
        cursor.close();
        db.close();
    }
}
