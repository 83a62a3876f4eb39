/*
 * Reads every family row, ordered by _id, through the SQLiteDatabase given to the constructor, and
 * maps each cursor row to a ModelTableFamily.
 */
package core;

import Model.ModelTableFamily;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族テーブルのDAO
 */
public class TableFamilyDao implements ITableFamilyDao {

	private SQLiteDatabase db;

	public TableFamilyDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public List<ModelTableFamily> list_all() {
		List<ModelTableFamily> list = new ArrayList<>();
		// The column order here must match the indexes read below and the constructor's argument
		// order; an empty table gives an empty list.
		Cursor cursor = db.rawQuery("SELECT _id, name, relation, sex, switch, del FROM " + AppDatabase.tb_name_family + " ORDER BY _id", null);
		while (cursor.moveToNext()) {
			list.add(new ModelTableFamily(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
		}
		cursor.close();
		return list;
	}
}
