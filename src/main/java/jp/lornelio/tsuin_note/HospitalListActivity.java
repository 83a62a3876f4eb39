/*
 * Lists the saved hospitals and pharmacies from the database, followed by one extra last row for
 * adding an entry, and opens SetHospitalActivity to edit or add one. A tap on an entry passes its
 * database ID as MODE, a tap on the last row passes -1, and a long press on an entry asks before
 * deleting it. When the START extra is 1, the screen acts as the first step of initial setup: the
 * tab bar is hidden and a next button leads on to family setup. As on the other screens,
 * AppData.DRAWING is set before in-app moves and cleared in onStop, so onRestart shows the
 * password screen only after the app was left.
 */
package jp.lornelio.tsuin_note;

import Model.ModelSettingFamilyList;

import adapter.AdapterSettingFamilyList;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.AppDatabase;

import java.util.ArrayList;

public class HospitalListActivity extends Activity implements OnClickListener {

    ImageButton tab_cal;
    ImageButton tab_repo;
    ImageButton tab_set;

    /**
     * Set to 1 when the screen opens as the first setup step; IncludeTopBar, IncludeBottomBar and
     * findViews all read it.
     */
    int first_start_flag = 0;

    Button nextButton;

    /**
     * Scratch values for displayListView1; rowcount also holds the last count from familydbCheck.
     */
    int id, rowcount;
    String name;

    /**
     * Request code that ties the result from SetHospitalActivity back to onActivityResult.
     */
    private final int SET_HOSPITAL = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hospital_list);
        // Must come first, since the bar and view setup below depends on first_start_flag.
        firstStartIntent();
        IncludeTopBar();
        IncludeBottomBar();
        findViews();
        displayListView1();
        PRAnalytics.getInstance().log(getString(R.string.analytics_hospital_list));
    }

    private void firstStartIntent() {
        Intent intent = getIntent();
        first_start_flag = intent.getIntExtra("START", 0);
    }

    /**
     * Stores FIR_COUNT = 2 in the Tsuinnote preferences when setup moves on to the family step;
     * commit writes the value synchronously.
     */
    private void firstcount() {
        SharedPreferences settings = getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("FIR_COUNT", 2);
        editor.commit();
    }

    private void displayListView1() {
        ArrayList<ModelSettingFamilyList> hospitalList = new ArrayList<>();
        ModelSettingFamilyList row;

        SQLiteDatabase db = AppDatabase.getInstance(HospitalListActivity.this).getReadableDatabase();
        int tablecount=0;

        String query = "select * from "+ AppDatabase.tb_name_hospital +";";

        try{
            SQLiteCursor c = (SQLiteCursor)db.rawQuery(query , null);
            tablecount = c.getCount();
            c.moveToFirst();
            for(int i=0; i<tablecount; i++) {
                // Columns are read by position: 0 is the ID and 1 the name.
                id = c.getInt(0);
                name = c.getString(1);

                // The third field is left empty for hospital rows.
                row = new ModelSettingFamilyList(id, name, "");
                hospitalList.add(row);
                c.moveToNext();
            }
            c.close();
        } catch ( SQLException e) {
            Log.e("ERROR", e.toString());
        }

        // The add row is appended after the loop, so it is always last, even when the table is
        // empty or the query fails.
        row = new ModelSettingFamilyList(1000, "病院", "");
        hospitalList.add(row);

        AdapterSettingFamilyList adapter = new AdapterSettingFamilyList(this, R.layout.line_text_text_arrow_image, hospitalList);

        ListView listView = (ListView)findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        // Example: two hospitals give a count of 3 and addRowPosition 2, so positions 0 and 1 edit
        // and position 2 adds. The add row is found by position, so its ID 1000 is never passed
        // on.
        final int addRowPosition = listView.getCount()-1;

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ModelSettingFamilyList item = (ModelSettingFamilyList) parent.getItemAtPosition(position);
                int mode = item.getId();
                if(position < addRowPosition) {
                    Intent intent = new Intent(HospitalListActivity.this, SetHospitalActivity.class);
                    // MODE carries the hospital's database ID so the edit screen can load that
                    // entry.
                    intent.putExtra("MODE", mode);
                    AppData.DRAWING = true;
                    startActivityForResult(intent, SET_HOSPITAL);
                } else if (position == addRowPosition) {
                    Intent intent = new Intent(HospitalListActivity.this, SetHospitalActivity.class);
                    // -1 asks SetHospitalActivity for a new entry.
                    intent.putExtra("MODE", -1);
                    AppData.DRAWING = true;
                    startActivityForResult(intent, SET_HOSPITAL);
                }
            }
        });

        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        ModelSettingFamilyList item = (ModelSettingFamilyList) parent.getItemAtPosition(position);
                        final int hospital_db_id = item.getId();
                        final String name = item.getText1();

                        // Platform line separator, used for the blank line in the dialog message.
                        final String LS = System.getProperty("line.separator");

                        // Only real entries can be deleted; a long press on the add row is not
                        // consumed.
                        if(position != addRowPosition) {



                            new AlertDialog.Builder(HospitalListActivity.this, R.style.MyDialogTheme)
                                    .setTitle("データ削除")
                                    .setMessage("選択したデータを削除しますか？" + LS + LS + "病院名：" +name)
                                    .setIcon(android.R.drawable.ic_menu_delete)
                                    .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An addRowPosition of at least 1 means at least one
                                            // hospital row exists before the add row.
                                            if(addRowPosition >=1) {
                                                SQLiteDatabase db = AppDatabase.getInstance(HospitalListActivity.this).getWritableDatabase();
                                                // Deletes the row whose _id matches the ID held in
                                                // the list item.
                                                db.delete(AppDatabase.tb_name_hospital, "_id = '"+ hospital_db_id + "'", null);

                                                // Re-running onCreate rebuilds the screen, including
                                                // the list, from the database after the delete.
                                                onCreate(null);
                                            }
                                        }
                                    }).
                                    setNegativeButton("キャンセル", null)
                                    .show();
                        }
                        // A press that shows the delete dialog is used up, so no click follows it.
                        return position != addRowPosition;
                    }
                });
    }

    private void IncludeTopBar() {
        // include以下のLayoutを取得
        LinearLayout layout = (LinearLayout)findViewById(R.id.include_layout);
        // Inflater経由でトップバー用のlayoutファイルを読み込み
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout bar = (LinearLayout) inflater.inflate(R.layout.include_upbar_buttons, null);

        TextView titleView = (TextView) bar.findViewById(R.id.TextCENTER);
        titleView.setText("病院・薬局リスト");

        Button left_btn = (Button) bar.findViewById(R.id.ButtonLEFT);
        left_btn.setText("戻る");

        left_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppData.DRAWING = true;
                finish();
            }
        });

        Button right_btn = (Button) bar.findViewById(R.id.ButtonRIGHT);
        // The right button is hidden in every mode.
        right_btn.setVisibility(View.INVISIBLE);

        // During initial setup the back button is hidden as well, so this step cannot be left from
        // the top bar.
        if(first_start_flag == 1) {
            titleView.setText("初期設定 1/4");
            left_btn.setVisibility(View.INVISIBLE);
            right_btn.setVisibility(View.INVISIBLE);
        }

        layout.addView(bar);
    }

    private void IncludeBottomBar() {
        // include以下のLayoutを取得

        LinearLayout layout = (LinearLayout)findViewById(R.id.include_layout2);
        // Inflater経由でボトムバー用のlayoutファイルを読み込み
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout bar = (LinearLayout) inflater.inflate(R.layout.include_bottom_on_setting, null);

        layout.addView(bar);

        // In setup mode the tab bar is replaced by the fs_next layout that holds the next button.
        if(first_start_flag == 1) {
            layout.setVisibility(View.GONE);
            LinearLayout nextLayout = (LinearLayout) findViewById(R.id.fs_next);
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void findViews() {
        tab_cal = (ImageButton)findViewById(R.id.tab_calendar);
        tab_repo = (ImageButton)findViewById(R.id.tab_report);
        tab_set = (ImageButton)findViewById(R.id.tab_setting);
        tab_cal.setOnClickListener(this);
        tab_repo.setOnClickListener(this);
        tab_set.setOnClickListener(this);

        // next_button is looked up only in setup mode, so its case in onClick is reached only
        // then.
        if(first_start_flag == 1) {
            nextButton = (Button)findViewById(R.id.next_button);
            nextButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Set before the switch, so every tap handled here counts as an in-app move, even one that
        // starts nothing.
        AppData.DRAWING = true;
        Intent intent;

        switch (v.getId()) {
            // カレンダーボタン
            case R.id.tab_calendar:
                intent = new Intent(v.getContext(), CalendarActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
            // 通院データ
            case R.id.tab_report:
                intent = new Intent(v.getContext(), ReportActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
            // 設定ボタン
            case R.id.tab_setting:
                intent = new Intent(v.getContext(), SettingActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;

            // Moves setup on to family entry and records progress through firstcount; this screen
            // stays open underneath.
            case R.id.next_button:
                intent = new Intent(v.getContext(), SetFamilyActivity.class);
                intent.putExtra("START", 1);
                // 家族データが一件以上ある場合のみMODE=1を渡す
                if(familydbCheck() != 0) {
                    intent.putExtra("MODE", 1);
                }
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);

                firstcount();
                break;
            default:
                break;
        }
    }

    /** データベース内家族データ件数カウント関数 */
    private int familydbCheck() {
        // Fetches every family row and uses the cursor's count, leaving the result in the rowcount
        // field. If the query throws, the value from an earlier call, 0 at first, is returned.
        SQLiteDatabase db = AppDatabase.getInstance(HospitalListActivity.this).getReadableDatabase();
        String query = "select * from "+ AppDatabase.tb_name_family +";";

        try{
            SQLiteCursor c = (SQLiteCursor)db.rawQuery(query , null);
            rowcount = c.getCount();
            c.close();
        } catch ( SQLException e) {
            Log.e("ERROR", e.toString());
        }

        return rowcount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case SET_HOSPITAL:
                // Only a confirmed edit or add rebuilds the list with a new adapter; a canceled
                // one leaves the list as it is.
                if(resultCode == RESULT_OK) {
                    displayListView1();
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware back marks the move as in-app, so the previous screen's onRestart does not ask
        // for the password.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppData.DRAWING = true;
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        System.out.println("onRestart");
        // onStop always clears the flag, and in-app screens set it before returning here, so false
        // means the app was left and then reopened.
        if(!AppData.DRAWING) {
            System.out.println("パスワード画面へ");
            Intent intent = new Intent(HospitalListActivity.this,SettingPasswordActivity.class);
            startActivity(intent);
        }
        AppData.DRAWING = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop; whichever screen comes back next uses it to decide whether the
        // password screen is needed.
        AppData.DRAWING = false;
    }
}
