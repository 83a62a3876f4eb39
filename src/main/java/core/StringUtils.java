/*
 * Static helpers for the family and hospital tables in AppDatabase and for password dialogs. The
 * lookups read whole tables through AppDatabase's shared readable database: an id string becomes
 * names, hospital names are listed, and two family columns become int arrays that getSwitchBoolean
 * tests against an id string. join builds the lookup result. The dialog methods choose what OK
 * does by comparing the title text, so callers must pass exactly those titles, and the context
 * must be an Activity for the branches that navigate.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.CalendarActivity;
import jp.lornelio.tsuin_note.R;
import jp.lornelio.tsuin_note.SettingActivity;

public class StringUtils {

    // Javaにおけるjoinの再現
    public static String join(String[] str, String c) {
        // Separators go only between appended items, so {"A", null, "B"} with "," gives "A,B" and
        // an empty array gives "". An empty first string appends nothing, so the next item gets no
        // separator before it.
        StringBuffer sb = new StringBuffer();

        for(String s : str) {
            // An id with no name is left out.
            if (s == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(c);
            }
            sb.append(s);
        }

        return sb.toString();
    }

    // Javaにおけるstr_repeatの再現
    public static String multiply(String str, int nums) {
        // The capacity is the final length; ("ab", 3) gives "ababab", zero gives "", and a
        // negative nums makes the constructor throw.
        StringBuffer sb = new StringBuffer(str.length() * nums);
        for (int i = 0; i < nums; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Turns a comma-separated id string into the matching names joined with commas. Ids with no
     * row stay null and are dropped by join, and a failed query leaves "".
     */
    public static String toDBName(String id, Context context){
        String nameList = "";
        // The exact string "-1" returns "" without querying.
        if (id.equals("-1")){
            return nameList;
        }
        String[] ids = id.split(",");
        int[] iids = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each piece must be a plain integer; a space or an empty piece, as in "1,,2", makes
            // parseInt throw NumberFormatException, which the SQLException handler does not catch.
            iids[i] = Integer.parseInt(ids[i]);
        }

        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_family + ";";
        try {
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
            String[] names = new String[ids.length];
            int count = cursor.getCount();
            cursor.moveToFirst();
            // One pass over the table; each row's name goes to the slot of its id, so the names
            // keep the order of the ids. For example, ids "5,2" give the names of rows 5 and 2.
            for (int i = 0; i < count; i++) {
                // Column 0 is taken as the row id and column 1 as the name, so this depends on the
                // family table's column order.
                int rowId = cursor.getInt(0);
                for (int j = 0; j < ids.length; j++) {
                    if (iids[j] == rowId) {
                        names[j] = cursor.getString(1);
                    }
                }
                cursor.moveToNext();
            }
            nameList = StringUtils.join(names, ",");
            cursor.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        return nameList;
    }

    /**
     * Returns column 1 of every hospital row in query order; if rawQuery throws, the result is an
     * empty array.
     */
    public static String[] getHospitalname(Context context){
        ArrayList<String> names = new ArrayList<>();
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_hospital + ";";
        try {
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++){
                cursor.getInt(0);
                names.add(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Reads columns 4 and 5 of every family row into two parallel arrays, where index i is the
     * i-th row returned. switchOrDel 1 returns the column 5 array; 0 or any other value returns
     * the column 4 array.
     */
    public static int[] getSwitchFamily(Context context, int switchOrDel){
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> dels = new ArrayList<>();
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_family + ";";
        try {
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++){
                cursor.getInt(0);
                ids.add(cursor.getString(4));
                dels.add(cursor.getString(5));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        int[] intId = new int[ids.size()];
        int[] intDel = new int[dels.size()];
        for (int i = 0; i < ids.size(); i++){
            intId[i] = Integer.parseInt(ids.get(i));
            intDel[i] = Integer.parseInt(dels.get(i));
        }
        if (switchOrDel == 0)
            return intId;
        else if (switchOrDel == 1)
            return intDel;
        return intId;
    }

    /**
     * Treats each id n as index n-1 of swi and returns true at the first index holding 1. For
     * "2,3" with swi {0,0,1}, index 1 holds 0 and index 2 holds 1, so the result is true. Ids of 0
     * or below are skipped, so "-1" gives false. swi must be long enough for the largest id.
     */
    public static boolean getSwitchBoolean(String id, int[] swi){
        String[] ids = id.split(",");
        int[] iids = new int[ids.length + 1];
        boolean flag = false;
        for (int i = 0; i < ids.length; i++) {
            iids[i] = Integer.parseInt(ids[i]) - 1;
            if (iids[i] >= 0) {
                if (swi[iids[i]] == 1) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * OK acts by title. The two set or removed titles open SettingActivity, the confirmed title
     * opens CalendarActivity, and any other title only closes the dialog.
     */
    public static void viewDialog(final Context context, final String title, String message){
        AlertDialog.Builder alertDS = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDS.setTitle(title);
        alertDS.setMessage(message);
        alertDS.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                if (title.equals("パスワードを解除しました。") || title.equals("パスワードを登録しました。")){
                    AppData.DRAWING = true;
                    // Each navigating branch sets AppData.DRAWING and then finishes the caller, so
                    // context must be an Activity or the cast throws.
                    Intent i = new Intent(context, SettingActivity.class);
                    context.startActivity(i);
                    ((Activity) context).finish();
                }else if (title.equals("パスワードを確認しました。")){
                    AppData.DRAWING = true;
                    Intent i = new Intent(context, CalendarActivity.class);
                    context.startActivity(i);
                    ((Activity)context).finish();
                }
            }
        });
        alertDS.create().show();
    }

    /**
     * Works like the three-argument form, except that on the confirmed title CalendarActivity
     * starts only when PASS is 1. For any other PASS, the current activity just finishes.
     */
    public static void viewDialog(final Context context, final String title, String message, final int PASS){
        AlertDialog.Builder alertDS = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDS.setTitle(title);
        alertDS.setMessage(message);
        alertDS.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                if (title.equals("パスワードを解除しました。") || title.equals("パスワードを登録しました。")){
                    AppData.DRAWING = true;
                    Intent i = new Intent(context, SettingActivity.class);
                    context.startActivity(i);
                    ((Activity) context).finish();
                }else if (title.equals("パスワードを確認しました。")){
                    AppData.DRAWING = true;
                    if (PASS == 1) {
                        Intent i = new Intent(context, CalendarActivity.class);
                        context.startActivity(i);
                    }
                    ((Activity)context).finish();
                }
            }
        });
        alertDS.create().show();
    }

    /**
     * OK on the removal question calls Encryptor.passOFF and then chains to viewDialog with the
     * removed title. That dialog's OK opens SettingActivity. Cancel only closes.
     */
    public static void viewNoDialog(final Context context, final String title, String message){
        AlertDialog.Builder alertDS = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDS.setTitle(title);
        alertDS.setMessage(message);
        alertDS.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                if (title.equals("パスワード設定を解除しますか？")){
                    Encryptor.passOFF(context);
                    StringUtils.viewDialog(context, "パスワードを解除しました。", "パスワードを解除しました。\n再度設定画面からパスワード設定ができます。");
                }
            }
        });
        alertDS.setNegativeButton("Cancel",  new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            }
        });
        alertDS.create().show();
    }
}
