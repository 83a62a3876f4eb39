/*
 * Shows a notice about a new import feature whose positive button opens SettingActivity. It then
 * records under the "Pref" SharedPreferences key "first_pref" plus the caller's code that the
 * notice was shown. getFirstPref reads true until setFirstPref stores false.
 */
package core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import jp.lornelio.tsuin_note.R;
import jp.lornelio.tsuin_note.SettingActivity;

public class UpdateDialog {

    private Context context;
    private static String title = "取り込み機能が追加されました。";
    private static String message = "アプリ外のカレンダーから予定を取り込む機能が追加されました。設定画面から追加することが出来ます。";
    private static String positive = "設定へ";
    private static String negative = "キャンセル";

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public void updateDialog(int first_pref_code) {
        AlertDialog.Builder alertDS = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDS.setTitle(title);
        alertDS.setMessage(message);
        alertDS.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(context, SettingActivity.class);
                context.startActivity(i);
            }
        });
        alertDS.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルをタップ
            }
        });
        alertDS.setCancelable(true);        // 枠外タップ時は閉じる(true)
        alertDS.create().show();            // ダイアログを表示
        // show() returns without waiting for a tap, so the flag is written as soon as the dialog
        // appears, whichever button is chosen later.
        setFirstPref(false, first_pref_code);      // Prefを設定して二重に表示されないようにする
    }

    /**
     * ダイアログを表示した後、その表示状態をPrefに保存するメソッド
     *
     * @param value
     */
    private void setFirstPref(final boolean value, int code) {
        // Writes only while the stored value is still true; for example, code 3 writes first_pref3
        // = false once.
        if (getFirstPref(code)) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "Pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_pref" + code, value);
            // commit writes synchronously, so the flag is stored before updateDialog returns.
            editor.commit();
        }
    }

    private boolean getFirstPref(int code) {
        SharedPreferences pref = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        return pref.getBoolean("first_pref" + code, true);   //true時、がダイアログが表示される
    }
}
