/*
 * Reads every hospital row, ordered by _id, through the database handle from the constructor into
 * ModelTableHospital objects.
 */
package core;

import Model.ModelTableHospital;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 病院テーブルのDAO
 */
public class TableHospitalDao implements ITableHospitalDao {

	private SQLiteDatabase db;

	public TableHospitalDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public List<ModelTableHospital> list_all() {
		List<ModelTableHospital> list = new ArrayList<>();
		// Indexes 0 to 3 below follow this SELECT's column order, and the cursor is closed once
		// the loop has read every row.
		Cursor cursor = db.rawQuery("SELECT _id, name, address, tel FROM " + AppDatabase.tb_name_hospital + " ORDER BY _id", null);
		while (cursor.moveToNext()) {
			list.add(new ModelTableHospital(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return list;
	}
}
