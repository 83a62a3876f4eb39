/*
 * Owns the app's SQLite file through one shared helper: getInstance builds it once, and the
 * constructor opens it writable so the schema is created or upgraded at that point. onCreate lays
 * out five tables (family, hospital, visit record, transport record, schedule), and onUpgrade
 * brings version 1 and 2 files to the current layout, rebuilding the schedule table through
 * upgradeDataCopy, which uses getColumns and join. The query methods read visit records and
 * schedules inside a packed date window, the highest ids and the last inserted schedule row, and
 * clear a schedule's alert flag.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppDatabase extends SQLiteOpenHelper{
	
	SQLiteDatabase db;
	
	// DB定義
	private static int tb_version = 3;
	
	public static String tb_name_family = "table_family";
	public static String tb_name_hospital = "table_hospital";
	public static String tb_name_record = "table_record";
	public static String tb_trans_record = "table_trans_record";
	public static String tb_name_schdule = "table_schdule";
	
	// データベース生成
	private AppDatabase(Context context) {
		// The file name and version decide which database is opened; the getWritableDatabase call
		// below runs onCreate or onUpgrade before it returns.
		super(context, "tsuinnote.db", null, tb_version);
		
		// インスタンスを生成
		db = this.getWritableDatabase();
	}

	private static AppDatabase instance;

	/**
	 * Synchronized so two threads cannot each build a helper; the Context of the first caller is
	 * the one kept for every later call.
	 */
	public static synchronized AppDatabase getInstance(Context context) {

		if (instance == null) {
			instance = new AppDatabase(context);
		}
		return instance;
	}

	// テーブル構造
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 家族テーブル
		String createSql = "create table " + tb_name_family +
		 " (_id integer primary key autoincrement not null, name text not null, relation text, sex integer, switch integer, del integer)";

		db.execSQL(createSql);
		
		// 病院テーブル
		createSql = "create table " + tb_name_hospital +
				 " (_id integer primary key autoincrement not null, name text not null, address text, tel text)";

		db.execSQL(createSql);
		
		// 記録テーブル
		createSql = "create table " + tb_name_record +
						 " (_id integer primary key autoincrement not null," +
						 " family text not null," +
						 " date_y integer not null," +
						 " date_m integer not null," +
						 " date_d integer not null," +
						 " time_h integer not null," +
						 " time_m integer not null," +
						 " hospital text," +
						 " expense integer," +
						 " fill integer," +
						 " image_expense text," +
						 " memo text," +
						 " fare integer," +
						 " trans integer," +
						 " root_start text," +
						 " root_finish text," +
						 " image_fare text," +
						 " flag integer," +
						 "iryouhi_kubun text)";

		// Column order matters because selectRecordRange reads by position: 0 _id, 1 family, 2 to
		// 4 year, month, day, 5 and 6 hour and minute, 7 hospital.
		db.execSQL(createSql);
		
		// 移動記録テーブルを追加
		createSql = "create table " + tb_trans_record +
				 " (_id integer primary key autoincrement not null," +
				 " trans_id integer," +
				 " record_id integer," +
				 " fare integer," +
				 " trans integer," +
				 " root_start text," +
				 " root_finish text," +
				 " image_fare text)";

		db.execSQL(createSql);
		
		// 予定日テーブル
		createSql = "create table " + tb_name_schdule +
				 " (_id integer primary key autoincrement not null," +
				 " family text not null," +
				 " date_y integer not null," +
				 " date_m integer not null," +
				 " date_d integer not null," +
				 " time_h integer not null," +
				 " time_m integer not null," +
				 " hospital text," +
				 " alert_day integer," +
				 " alert_flag integer," +
				 " flag integer," +
			     "memo text)";

		// selectScheduleRange reads this table by the same positions as the record table, so the
		// first eight columns must keep this order.
		db.execSQL(createSql);
	}
	
	// アップグレード
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		//バージョン１→２→３への変更に伴いデータ変更あり
		// 予定日データ作り替え
		if(oldVersion==1) {
			// From version 1 three steps run: the schedule table is rebuilt with its data copied,
			// the transport table is created, then the block below adds the record column; from
			// version 2 only that column is added.
			upgradeDataCopy(tb_name_schdule, db, oldVersion, newVersion);

			// 移動記録テーブル追加
			String createSql = "create table " + tb_trans_record +
					" (_id integer primary key autoincrement not null," +
					" trans_id integer," +
					" record_id integer," +
					" fare integer," +
					" trans integer," +
					" root_start text," +
					" root_finish text," +
					" image_fare text)";

			db.execSQL(createSql);
		}
		//ver3
        if(oldVersion==1 || oldVersion==2) {
			// カラム追加
			String addColumn = "alter table " + tb_name_record + " add iryouhi_kubun" + " text default ''";
			// Rows already present get an empty string in the new column through the default
			// clause.
			db.execSQL(addColumn);
		}
	}
	
	// テーブルを作り直してデータを移行
	private void upgradeDataCopy(String tableName, SQLiteDatabase db,int oldVersion, int newVersion) {
		// The rename, rebuild, copy and drop share one transaction, so an exception reaches
		// endTransaction without success set and all of them roll back, leaving the old table
		// under its name.
		db.beginTransaction();
        try {
        	// The old column names must be read before the rename, since afterwards the table name
        	// points to the rebuilt table.
        	List<String> columnsSrc = getColumns(db, tableName);
                
            db.execSQL("ALTER TABLE "+ tableName +" RENAME TO temp_" + tableName);        
                // 移行元のテーブル構造とテーブルデータを参照して移行先に取り込む
            if(tableName.equals(tb_name_schdule)) {
				if(oldVersion==1 ) {

					// 予定日テーブル
					String createSql = "create table " + tb_name_schdule +
							" (_id integer primary key autoincrement not null," +
							" family text not null," +
							" date_y integer not null," +
							" date_m integer not null," +
							" date_d integer not null," +
							" time_h integer not null," +
							" time_m integer not null," +
							" hospital text," +
							" alert_day integer," +
							" alert_flag integer," +
							" flag integer," +
							"memo text)";

					db.execSQL(createSql);
				}
			}
			// Keeps only names found in both old and new tables, so dropped columns are not copied
			// and new ones take their defaults; e.g. old [_id, family, memo] against new [_id,
			// family, alert_day, memo] copies _id, family and memo.
			columnsSrc.retainAll(getColumns(db, tableName));
            String cols = join(columnsSrc, ",");
            // The same column list is used on both sides of the copy, so each value lands in the
            // column of the same name.
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, cols,cols, tableName));
            db.execSQL("DROP TABLE temp_" + tableName);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * LIMIT 1 suffices because column names come from the result shape even when the table has no
     * rows; the names are copied into an ArrayList since Arrays.asList is fixed-size and retainAll
     * on it would throw when removing.
     */
    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> ar = null;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (c != null) {
                ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ar;
    }
    /**
     * Builds e.g. [a, b, c] with "," into "a,b,c"; an empty list gives an empty string.
     */
    private static String join(List<String> list, String delim) {
            StringBuilder buf = new StringBuilder();
            int num = list.size();
            for (int i = 0; i < num; i++) {
                    if (i != 0) {
                        buf.append(delim);
                    }
                    buf.append(list.get(i));
            }
            return buf.toString();
        }

	// 日付の範囲選択
	public Map<String, RecordTbl> selectRecordRange(int firstDay, int lastDay) {
		
		// インスタンスの生成
		Map<String, RecordTbl> entity = new TreeMap<String, RecordTbl>();
		
		//SQL文を作成
		SQLiteDatabase db = this.getReadableDatabase();
		
		// クエリを作成
		String selectSql = "select * from " + tb_name_record + 
		" order by date_y asc, date_m asc, date_d asc, time_h asc, time_m asc, _id asc;";
		
		// クエリの実行
		Cursor cursor = db.rawQuery(selectSql, null);
		
		
		// resultに結果を反映する　該当なしの場合はカーソルにデータが入っていない
		while (cursor.moveToNext()) {
			
			// Packs year, month and day into one comparable number, year times 10000 plus month
			// times 100 plus day, so month 12 day 31 adds 1231; firstDay and lastDay must use the
			// same packing, and filtering happens here after every row is read.
			int day = cursor.getInt(2)*10000 + cursor.getInt(3)*100 + cursor.getInt(4);
			
			// 範囲で選択しているか
			if(firstDay<=day && day <= lastDay){

				// 選択したデータを返す
				RecordTbl tamp = new RecordTbl(cursor.getInt(0), cursor.getInt(2),cursor.getInt(3),
						cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),
						cursor.getString(1),cursor.getString(7));
				
				// Keys are _id strings in a TreeMap, so iteration follows the string order of ids
				// ("10" before "9"), not the date order of the query.
				entity.put(String.valueOf(cursor.getInt(0)), tamp);
			}

		}

		// カーソルをクローズ
		cursor.close();

		return entity;
	}
	
	// データ選択
	public int selectMaxCount() {

		int result = 0;

		//SQL文を作成
		SQLiteDatabase db = this.getReadableDatabase();
		
		// クエリを作成
		String selectSql = "select MAX(_id) from " + tb_name_record;
		
		// クエリの実行
		Cursor cursor = db.rawQuery(selectSql, null);
		
		// データをすべて取得する
		cursor.moveToFirst();

		// resultに結果を反映する　該当なしの場合はカーソルにデータが入っていない
		result = cursor.getInt(0);

		// カーソルをクローズ
		cursor.close();

		return result;
	}

	// 予定日の範囲選択
	public Map<String, ScheduleTbl> selectScheduleRange(int firstDay, int lastDay) {

		// インスタンスの生成
		Map<String, ScheduleTbl> entity = new TreeMap<String, ScheduleTbl>();

		//SQL文を作成
		SQLiteDatabase db = this.getReadableDatabase();

		// クエリを作成
		String selectSql = "select * from " + tb_name_schdule +
				" order by date_y asc, date_m asc, date_d asc, time_h asc, time_m asc, _id asc;";

		// クエリの実行
		Cursor cursor = db.rawQuery(selectSql, null);


		// resultに結果を反映する　該当なしの場合はカーソルにデータが入っていない
		while (cursor.moveToNext()) {

			// Uses the same year, month, day packing as selectRecordRange, so both methods accept
			// the same window bounds.
			int day = cursor.getInt(2)*10000 + cursor.getInt(3)*100 + cursor.getInt(4);
			// 範囲で選択しているか
			if(firstDay<=day && day <= lastDay){

				// 選択したデータを返す
				ScheduleTbl tamp = new ScheduleTbl(cursor.getInt(0), cursor.getInt(2),cursor.getInt(3),
						cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),
						cursor.getString(1),cursor.getString(7));

				entity.put(String.valueOf(cursor.getInt(0)), tamp);

				for (int week = 0; week < 7; week++) {}
			}

		}

		// カーソルをクローズ
		cursor.close();

		return entity;
	}

	// 予定データの選択
	public int selectScheduleMaxCount() {

		int result = 0;

		//SQL文を作成
		SQLiteDatabase db = this.getReadableDatabase();

		// クエリを作成
		String selectSql = "select MAX(_id) from " + tb_name_schdule;

		// クエリの実行
		Cursor cursor = db.rawQuery(selectSql, null);

		// データをすべて取得する
		cursor.moveToFirst();

		// resultに結果を反映する　該当なしの場合はカーソルにデータが入っていない
		result = cursor.getInt(0);

		// カーソルをクローズ
		cursor.close();

		return result;
	}

	// 最新レコードを選択
	public int selectScheduleRowId() {

		int result = 0;

		//SQL文を作成
		SQLiteDatabase db = this.getReadableDatabase();

		// クエリを作成
		String selectSql = "select * from " + tb_name_schdule +
				" where ROWID = last_insert_rowid();";

		// クエリの実行
		Cursor cursor = db.rawQuery(selectSql, null);

		// データをすべて取得する
		cursor.moveToFirst();

		// resultに結果を反映する　該当なしの場合はカーソルにデータが入っていない
		result = cursor.getInt(0);

		// カーソルをクローズ
		cursor.close();

		return result;

	}

	// 該当するアラームをオフに
	public void deleteAlarm(int id) {

		//SQL文を作成
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Only the alert flag is cleared; the schedule row and its other fields stay in place.
		values.put("alert_flag", 0);
		String where = "_id = " + "'" + id + "'";
		db.update(tb_name_schdule, values, where, null);

	}
}
