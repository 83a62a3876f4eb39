/*
 * Checks AppDatabase's schema, its upgrade from older files and its date-range queries against a
 * real SQLite file under Robolectric. Old files are written straight to tsuinnote.db before the
 * helper first opens it, so opening runs the upgrade path. Singletons.reset() in setUp drops the
 * shared helper so each test opens the file anew. Dates are queried as yyyymmdd integers, so
 * 2020-04-01 becomes 2020 * 10000 + 4 * 100 + 1 = 20200401.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without this, the helper from an earlier test would stay open and skip create or upgrade
        // for this test's file.
        Singletons.reset();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 1 keeps the read small; SQLite reports the column names even when the table is
        // empty.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }

    @Test
    public void createsTheFiveTables() {
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        assertEquals(Arrays.asList("_id", "name", "relation", "sex", "switch", "del"), columns(db, AppDatabase.tb_name_family));
        assertEquals(Arrays.asList("_id", "name", "address", "tel"), columns(db, AppDatabase.tb_name_hospital));
        // The record table has 18 columns before iryouhi_kubun, _id through flag, so the added
        // column sits at index 18.
        assertEquals("iryouhi_kubun", columns(db, AppDatabase.tb_name_record).get(18));
        assertEquals(8, columns(db, AppDatabase.tb_trans_record).size());
        // The schedule table has 11 columns before memo, _id through flag, so memo sits at index
        // 11.
        assertEquals("memo", columns(db, AppDatabase.tb_name_schdule).get(11));
    }

    /** A version 1 file: no transfer table, no iryouhi_kubun, the schedule table without memo. */
    private void writeOldDatabase(int version) {
        // Created directly, without the helper, so the file carries the old version number when
        // the helper first opens it.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tsuinnote.db"), null);
        db.execSQL("create table table_family (_id integer primary key autoincrement not null, name text not null, relation text, sex integer, switch integer, del integer)");
        db.execSQL("create table table_hospital (_id integer primary key autoincrement not null, name text not null, address text, tel text)");
        db.execSQL("create table table_record (_id integer primary key autoincrement not null, family text not null, date_y integer not null, date_m integer not null, date_d integer not null, time_h integer not null, time_m integer not null, hospital text, expense integer, fill integer, image_expense text, memo text, fare integer, trans integer, root_start text, root_finish text, image_fare text, flag integer)");
        // Version 1 ends the schedule table at flag; version 2 adds memo.
        db.execSQL("create table table_schdule (_id integer primary key autoincrement not null, family text not null, date_y integer not null, date_m integer not null, date_d integer not null, time_h integer not null, time_m integer not null, hospital text, alert_day integer, alert_flag integer, flag integer" + (version == 1 ? ")" : ", memo text)"));
        // Only version 2 has the transfer table.
        if (version == 2) {
            db.execSQL("create table table_trans_record (_id integer primary key autoincrement not null, trans_id integer, record_id integer, fare integer, trans integer, root_start text, root_finish text, image_fare text)");
        }
        // The fixed _id 7 lets the upgrade test check that rows keep their ids.
        db.execSQL("insert into table_schdule (_id, family, date_y, date_m, date_d, time_h, time_m, hospital, alert_day, alert_flag, flag) values (7, '1', 2020, 4, 1, 9, 30, 'A病院', 1, 1, 1)");
        db.execSQL("insert into table_record (family, date_y, date_m, date_d, time_h, time_m) values ('1', 2020, 3, 31, 10, 0)");
        // The stored version decides which upgrade steps the helper runs on open.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradeFromVersion1KeepsSchedulesAndAddsTheNewParts() {
        writeOldDatabase(1);
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        // Opening upgrades the version 1 file to version 3.
        assertEquals(3, db.getVersion());
        try (Cursor c = db.rawQuery("select _id, hospital, memo from table_schdule", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
            assertEquals("A病院", c.getString(1));
            // memo is added without a value, so the old row reads null.
            assertTrue(c.isNull(2));
        }
        assertEquals(8, columns(db, AppDatabase.tb_trans_record).size());
        try (Cursor c = db.rawQuery("select iryouhi_kubun from table_record", null)) {
            assertTrue(c.moveToFirst());
            // Existing record rows get an empty string, not null, in the added column.
            assertEquals("", c.getString(0));
        }
        // The schedule dated 2020-04-01 is found by a single-day range, 20200401 to 20200401.
        assertEquals(1, AppDatabase.getInstance(context).selectScheduleRange(20200401, 20200401).size());
    }

    @Test
    public void upgradeFromVersion2AddsIryouhiKubun() {
        writeOldDatabase(2);
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        assertEquals("iryouhi_kubun", columns(db, AppDatabase.tb_name_record).get(18));
        // The upgraded row dated 2020-03-31 is still found through the record range query.
        assertEquals(1, AppDatabase.getInstance(context).selectRecordRange(20200331, 20200331).size());
    }

    /**
     * Adds a record row for family 1 at 09:00; only the date varies between calls.
     */
    private static void record(SQLiteDatabase db, int y, int m, int d) {
        ContentValues v = new ContentValues();
        v.put("family", "1");
        v.put("date_y", y);
        v.put("date_m", m);
        v.put("date_d", d);
        v.put("time_h", 9);
        v.put("time_m", 0);
        v.put("hospital", "1");
        v.put("flag", 0);
        db.insert(AppDatabase.tb_name_record, null, v);
    }

    @Test
    public void rangeQueriesIncludeBothEnds() {
        AppDatabase helper = AppDatabase.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One day on each side of February plus both of its ends; 2024 is a leap year, so the 29th
        // is its last day.
        record(db, 2024, 1, 31);
        record(db, 2024, 2, 1);
        record(db, 2024, 2, 29);
        record(db, 2024, 3, 1);
        Map<String, RecordTbl> february = helper.selectRecordRange(20240201, 20240229);
        // Both ends are inclusive: 20240201 and 20240229 match, while 20240131 and 20240301 do
        // not.
        assertEquals(2, february.size());
        for (RecordTbl r : february.values()) {
            assertTrue(r.getDate() == 20240201 || r.getDate() == 20240229);
        }
    }

    @Test
    public void familyNamesFollowTheGivenIds() {
        SQLiteDatabase db = AppDatabase.getInstance(context).getWritableDatabase();
        // Autoincrement gives the two rows ids 1 and 2 in insert order.
        for (String name : new String[]{"太郎", "花子"}) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            db.insert(AppDatabase.tb_name_family, null, v);
        }
        // Names come back in the order of the ids given, joined by commas.
        assertEquals("花子,太郎", StringUtils.toDBName("2,1", context));
        // An id with no row, here 9, is left out.
        assertEquals("太郎", StringUtils.toDBName("1,9", context));
    }
}
