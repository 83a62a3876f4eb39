/*
 * Reads and writes the transfer table of AppDatabase through a database handle given at
 * construction. Rows are saved per record id, read back in trans_id order, counted, and deleted by
 * record id. SQL errors are printed and swallowed, so a failure shows up as no change or an empty
 * list.
 */
package core;

import Model.ModelTransData;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TransDataDAO implements ITransDao {

    private SQLiteDatabase db;

    public TransDataDAO(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * 乗換値段などのデータを、乗換レコードIDから削除する
     */
    @Override
    public void deleteTransDataFromRecordId(int _id) {

        // record_id is an int, so the concatenation yields a numeric literal; every row of that
        // record is removed.
        String sql = "DELETE FROM " + AppDatabase.tb_trans_record + " WHERE record_id = " + _id;
        try {

            db.execSQL(sql);

        } catch (SQLException e){
            System.out.println(e.toString());
        }
    }

    /**
     * 乗換値段などのデータを、乗換テーブルに保存する（ただし、乗換回数0のは保存しない）
     * @param list_trans
     */
    @Override
    public void saveTransDataExcludeId1(List<ModelTransData> list_trans) {
        // One ContentValues is reused, and every put overwrites the same seven keys, so each
        // insert carries only the current item's values. Items with ids 1, 2 and 3 give two
        // inserted rows, for ids 2 and 3.
        ContentValues values = new ContentValues();
        for (ModelTransData td : list_trans) {
            //trans_idが1（乗換回数0）と-1は保存しない
            if(!(td.getId() == 1 || td.getId() == -1)) {
                values.put("trans_id", td.getId());
                values.put("record_id", td.getRecord_id());
                values.put("fare", td.getFare());
                values.put("trans", td.getTrans());
                values.put("root_start", td.getStart());
                values.put("root_finish", td.getFinish());
                values.put("image_fare", td.getImage());

                //テーブルへの挿入
                db.insert(AppDatabase.tb_trans_record, null, values);
            }
        }
    }

    /**
     * レコードIDから乗換値段などのデータリストを取り出す（ただし、乗換回数0のは取り出さない）
     */
    @Override
    public List<ModelTransData> getTransDataExcludeId1(int recordId) {
        List<ModelTransData> list_tran = new ArrayList<>();
        // The query does not filter on trans_id; it returns every row of the record, ascending by
        // trans_id.
        String sql = "SELECT * FROM " + AppDatabase.tb_trans_record + " WHERE record_id= " + recordId + " ORDER BY trans_id asc";

        try{
            SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // 1レコードずつデータ取り出し
                do {
                    // Column 0 is skipped, and columns 1 to 7 feed the constructor in table order,
                    // so the constructor's parameters must follow the table's columns.
                    list_tran.add(new ModelTransData(
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7)
                            ));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(SQLException e){
            System.out.println(e.toString());
        }
        return list_tran;
    }

    /**
     * 乗換回数を取り出す（ただし、乗換回数0のは取り出さない）
     */
    @Override
    public int countTransData(int record_id) {
        // The count is the size of the full loaded list, so it matches getTransDataExcludeId1 and
        // is 0 on error.
        List<ModelTransData> list_tran = getTransDataExcludeId1(record_id);
        return list_tran.size();
    }
}
