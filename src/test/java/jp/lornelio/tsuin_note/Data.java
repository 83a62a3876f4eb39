/*
 * Writes rows straight into the app's database with the column values the screens store, so tests
 * can start from saved data without driving the input screens. family and record return the new
 * row id from SQLiteDatabase.insert, which is -1 if the insert fails. A visit refers to a family
 * id and an extra fare refers to a visit id, so callers insert in that order and pass the ids on.
 */
package jp.lornelio.tsuin_note;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import core.AppDatabase;

import org.robolectric.RuntimeEnvironment;

/** Rows as the app's screens write them, for tests that start from stored data. */
public class Data {

    /**
     * Every helper goes through this call, so all rows land in the one database that
     * AppDatabase.getInstance hands out for the application.
     */
    static SQLiteDatabase db() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * The relation is always 本人 and sex is 0. del is 1 for a live member: FamilyTest shows that a
     * soft delete sets both switch and del to 0. on decides whether the member counts in the
     * settings and the calendar.
     */
    static long family(String name, boolean on) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("relation", "本人");
        v.put("sex", 0);
        v.put("switch", on ? 1 : 0);
        v.put("del", 1);
        return db().insert(AppDatabase.tb_name_family, null, v);
    }

    static long hospital(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // Address and phone are stored empty, which leaves the map and phone buttons with nothing
        // to act on.
        v.put("address", "");
        v.put("tel", "");
        return db().insert(AppDatabase.tb_name_hospital, null, v);
    }

    /** A visit record; -1 means not entered, as the record screen stores it. */
    static long record(long family, int y, int m, int d, String hospital, int expense, int fill, int fare, int trans, String memo) {
        ContentValues v = new ContentValues();
        // The family id is stored as text, not as the long that family returns.
        v.put("family", String.valueOf(family));
        v.put("date_y", y);
        v.put("date_m", m);
        v.put("date_d", d);
        // Every visit gets the fixed time 10:30, since the tests only compare dates.
        v.put("time_h", 10);
        v.put("time_m", 30);
        v.put("hospital", hospital);
        v.put("expense", expense);
        v.put("fill", fill);
        v.put("image_expense", "");
        v.put("memo", memo);
        v.put("fare", fare);
        v.put("trans", trans);
        v.put("root_start", "");
        v.put("root_finish", "");
        v.put("image_fare", "");
        v.put("flag", 0);
        v.put("iryouhi_kubun", "1000");
        return db().insert(AppDatabase.tb_name_record, null, v);
    }

    /**
     * tripId is stored as trans_id, and CsvTest shows trip 2 exported as "交通費2". record must be
     * the row id returned by record.
     */
    static void extraFare(long record, int tripId, int fare, int trans) {
        ContentValues v = new ContentValues();
        v.put("trans_id", tripId);
        v.put("record_id", record);
        v.put("fare", fare);
        v.put("trans", trans);
        v.put("root_start", "");
        v.put("root_finish", "");
        v.put("image_fare", "");
        db().insert(AppDatabase.tb_trans_record, null, v);
    }
}
