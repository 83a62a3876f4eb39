/*
 * Lists the family members stored in the family table and lets the user open, add or soft-delete
 * them, and also serves as step 3 of the first-run setup when started with START=1. onCreate reads
 * that flag first, because the top bar, bottom bar, Next panel and long-press delete all branch on
 * it, then builds the bars and tab buttons and fills the list. Editing goes to SetFamilyActivity
 * for a result, and a RESULT_OK reply reloads the list. The shared AppData.DRAWING flag is set
 * before in-app moves and cleared in onStop and onRestart, so onRestart opens the password screen
 * only when no such move was marked.
 */
package jp.lornelio.tsuin_note;

import Model.ModelSettingFamilyList;

import adapter.AdapterSettingFamilyList;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;

import java.util.ArrayList;

public class FamilyListActivity extends Activity implements View.OnClickListener, AppConst {
    /**
     * id, del, name and relation hold the row currently being read in displayListView1;
     * first_start_flag is 1 during first-run setup and 0 otherwise.
     */
    int rowcount = 0, id, first_start_flag=0,del;
    String name, relation;
    ImageButton tab_cal, tab_repo, tab_set;
    /**
     * Request code for SetFamilyActivity; onActivityResult reloads the list only for this code.
     */
    private final int SET_FAMILY = 1001;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);

        // Must run before IncludeTopBar and IncludeBottomBar, which read first_start_flag.
        firstStartIntent();

        IncludeTopBar();
        IncludeBottomBar();

        findViews();
        displayListView1();

        // 共通タグの設定
        PRAnalytics.getInstance().log(getString(R.string.analytics_family_list));
    }

    /**
     * Reads all rows of the family table by column position (0 id, 1 name, 2 relation, 5 del),
     * keeps the rows with non-zero del, appends the fixed 家族 entry and binds both click handlers.
     * Each call builds a fresh list and adapter, so calling it again reloads from the database.
     */
    @SuppressWarnings("deprecation")
    private void displayListView1() {
        // ArrayList
        final ArrayList<ModelSettingFamilyList> memberList = new ArrayList<ModelSettingFamilyList>();

        // カウントとカーソル
        SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_family + ";";

        try {
            // On SQLException the loop stops and the list shows the rows read so far plus the
            // appended entry.
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);

            int count = cursor.getCount();
            cursor.moveToFirst(); // 最初の行

            // 取得した行数繰り返す
            for (int i = 0; i < count; i++) {
                // 列を取得
                id = cursor.getInt(0);
                name = cursor.getString(1);
                relation = cursor.getString(2);
                del = cursor.getInt(5);

                // del 0 marks a deleted member, as the delete handler below writes; such rows stay
                // in the table but are not listed.
                if(del != 0) {
                    // ArrayListに各列のデータを追加
                    memberList.add(new ModelSettingFamilyList(id, name, relation));
                }
                // 次の行
                cursor.moveToNext();
            }
            cursor.close();

        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        // 最後に「家族」を追加
        memberList.add(new ModelSettingFamilyList(1000, "家族",""));

        // リストビューにmemberListをセット。
        AdapterSettingFamilyList adapter = new AdapterSettingFamilyList(this, R.layout.line_text_text_arrow_image, memberList);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);

        // This is the index of the appended "家族" entry, which equals the number of live members.
        // For example, 3 members give 4 entries and addRowPosition 3. Clicks identify that entry by
        // this position, not by its id 1000.
        final int addRowPosition = listView.getCount() - 1;

        // クリックしたら家族設定画面へ
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // クリックした項目の id を取得
                ModelSettingFamilyList item = (ModelSettingFamilyList) adapterView.getItemAtPosition(i);
                // Member rows open SetFamilyActivity with their database id as MODE; the appended
                // entry passes -1 instead of its id 1000.
                int family_db_id = item.getId();

                if(i < addRowPosition) {
                    Intent it = new Intent(FamilyListActivity.this, SetFamilyActivity.class);
                    it.putExtra("MODE", family_db_id);
                    startActivityForResult(it, SET_FAMILY);
                } else if(i == addRowPosition ){
                    Intent it = new Intent(FamilyListActivity.this, SetFamilyActivity.class);
                    it.putExtra("MODE", -1);
                    startActivityForResult(it, SET_FAMILY);
                }
            }
        });

        // 長押しでメニューを表示
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // クリックした項目のデータを取得
                ModelSettingFamilyList item = (ModelSettingFamilyList) adapterView.getItemAtPosition(i);
                // The delete dialog is offered only for member rows and only outside first-run
                // setup; in setup, or on the appended entry, nothing is shown.
                final int family_db_id = item.getId();
                String text1 = item.getText1();

                // 削除のダイアログ
                String newLine = System.getProperty("line.separator");
                if(i != addRowPosition) {
                    if(first_start_flag==0) {
                        new AlertDialog.Builder(FamilyListActivity.this, R.style.MyDialogTheme)
                                .setTitle("データ削除")
                                .setMessage("選択したデータを削除しますか？" + newLine + newLine + "かぞく名：" + text1)
                                .setIcon(android.R.drawable.ic_menu_delete)
                                .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                                    // addRowPosition equals the live member count, so deletion
                                    // goes ahead only when two or more members exist and at least
                                    // one stays; with one member, addRowPosition is 1 and the
                                    // error dialog shows instead.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //家族数チェック
                                        if (addRowPosition >= 2) {
                                            //対象を削除なのでゼロをいれる
                                            SQLiteDatabase db = AppDatabase.getInstance(FamilyListActivity.this).getWritableDatabase();

                                            // The row is kept but marked: del 0 removes it from
                                            // the list, and switch 0 sets the same column
                                            // FamilySwitchActivity saves.
                                            ContentValues cv = new ContentValues();
                                            cv.put("switch", 0);
                                            cv.put("del", 0);

                                            // After the update, onCreate(null) runs the whole
                                            // setup again: it sets the layout anew, re-adds both
                                            // bars, re-reads the list and logs the analytics tag
                                            // again.
                                            db.update(AppDatabase.tb_name_family, cv, "_id = ?", new String[]{"" + family_db_id});

                                            // 再表示
                                            onCreate(null);
                                        } else {
                                            new AlertDialog.Builder(FamilyListActivity.this, R.style.MyDialogTheme)
                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .setTitle("エラー")
                                                    .setPositiveButton("OK", null)
                                                    .setMessage("家族は最低一人以上登録してください")
                                                    .show();
                                        }
                                    }
                                })
                                .setNegativeButton("キャンセル", null)
                                .show();
                    }
                }
                // A press that shows the delete dialog is used up, so no click follows it.
                return i != addRowPosition && first_start_flag == 0;
            }
        });
    }

    /**
     * Reads START from the launching Intent, taking 0 when it is absent. With 1, it shows the Next
     * panel, whose button opens FamilySwitchActivity with START 1 and records the first-run count;
     * this screen is not finished there and stays below.
     */
    public void firstStartIntent() {
        Intent intent = getIntent();
        first_start_flag = intent.getIntExtra("START", 0);

        if (first_start_flag == 1) {
            LinearLayout nextLayout = (LinearLayout) findViewById(R.id.fs_next);
            nextLayout.setVisibility(View.VISIBLE);

            nextButton = (Button) findViewById(R.id.next_button);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FamilyListActivity.this, FamilySwitchActivity.class);
                    intent.putExtra("START", 1);
                    startActivity(intent);
                    firstcount();
                }
            });
        }
    }

    /**************************************************
     *
     * 初回起動のカウント
     * 開始：０ → 終了：４
     *
     **************************************************/
    private void firstcount() {
        // commit writes the value synchronously before the method returns.
        SharedPreferences settings = getSharedPreferences("Tsuinnote", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("FIR_COUNT", 4);
        editor.commit();
    }

    /**************************************************
     *
     * テンプレート用処理③
     * トップナビゲーションバー
     *
     **************************************************/
    private void IncludeTopBar() {
        // 元々のViewからLayout(R.id.include_layout)へ取り込む
        LinearLayout source = (LinearLayout) findViewById(R.id.include_layout);
        // 取り込むViewのレイアウトインフレータを生成する
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 取り込むViewのレイアウトXML(R.layout.include_upbar_)
        LinearLayout include = null;

	    Button left_button;

        // 初回起動かどうかでナビゲーションバーを切り替え
        if(first_start_flag ==1) { // 初回起動
            // In setup, the bar uses the first-run layout, titled as step 3 of 4, and Back goes to
            // SetFamilyActivity with MODE 1 and START 1 and closes this screen instead of
            // returning a result.
            include = (LinearLayout) inflater.inflate(R.layout.include_upbar_firststart, null);

            // 中央のタイトル
            TextView centerTitle = (TextView) include.findViewById(R.id.TextCENTER);
            centerTitle.setText("初期設定 3/4");

            //左のボタン
            left_button = (Button) include.findViewById(R.id.ButtonLEFT);
            left_button.setText("戻る");
            left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 初回起動の戻るボタンは、設定タブではなく家族設定へ戻る
                    Intent intent = new Intent(FamilyListActivity.this, SetFamilyActivity.class);
                    intent.putExtra("MODE", 1);
                    intent.putExtra("START", 1);
                    // DRAWING is set before leaving, so the screen that restarts next skips the
                    // password check.
                    AppData.DRAWING = true;
                    startActivity(intent);
                    FamilyListActivity.this.finish();
                }
            });

            //右のボタン
            Button right_button = (Button) include.findViewById(R.id.ButtonINFO);
            // The info button is shown only in setup; it opens InfoActivity with INFO_MODE 3 and
            // START 1.
            right_button.setVisibility(View.VISIBLE);
            right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FamilyListActivity.this, InfoActivity.class);
                    intent.putExtra("INFO_MODE", 3);
                    intent.putExtra("START", 1);
                    startActivity(intent);
                }
            });

            // desc_delete is looked up in the activity's own layout, not in the inflated bar.
            TextView desc = (TextView)findViewById(R.id.desc_delete);
            desc.setText("家族を登録すれば全員の通院記録ができます。");
        } else { // 初回起動でない場合
            include = (LinearLayout) inflater.inflate(R.layout.include_upbar_left_button, null);

            // 中央のタイトル
            TextView centerTitle = (TextView) include.findViewById(R.id.TextCENTER);

            centerTitle.setText("家族リスト");

            //左のボタン
            left_button = (Button) include.findViewById(R.id.ButtonLEFT);
            left_button.setText("戻る");
            left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside setup, Back finishes with RESULT_OK and an empty Intent.
                    AppData.DRAWING = true;
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    FamilyListActivity.this.finish();
                }
            });
        }

        // 元々のViewへ取り込む
        source.addView(include);
    }


    /**************************************************
     *
     * テンプレート用処理④
     * ボトムナビゲーションバー
     *
     **************************************************/
    private void IncludeBottomBar(){
        // 元々のViewからLayout(R.id.include_layout2)へ取り込む
        LinearLayout source = (LinearLayout) findViewById(R.id.include_layout2);
        // 取り込むViewのレイアウトインフレータを生成する
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 取り込むViewのレイアウトXML
        LinearLayout include = (LinearLayout) inflater.inflate(R.layout.include_bottom_on_setting, null);
        // 元々のViewへ取り込む
        source.addView(include);
        // 初回起動かどうかでナビゲーションバーを表示非表示
        if (first_start_flag ==1){ // 初回起動
            // In setup, the whole bottom container is hidden; the bar is still inflated and added
            // before this.
            source.setVisibility(View.GONE);
        }
    }

    /*******************************************************
     *
     * レイアウトからボタンを取ってくる
     *
     *******************************************************/
    protected void findViews(){
        // 各ボタンの変数を定義
        tab_cal	= (ImageButton) findViewById(R.id.tab_calendar);
        tab_repo = (ImageButton) findViewById(R.id.tab_report);
        tab_set	= (ImageButton) findViewById(R.id.tab_setting);

        // 各ボタンのリスナー
        tab_cal.setOnClickListener(this);
        // All three tabs share this activity as listener, and onClick tells them apart by view id.
        tab_repo.setOnClickListener(this);
        tab_set.setOnClickListener(this);
    }


    /*******************************************************
     *
     * アクティビティを各アクティビティに割り振り
     *
     *******************************************************/
    public void onClick(View v) {
        // DRAWING is set for every click, even one whose id has no case. Each tab starts its
        // activity on top without finishing this one.
        AppData.DRAWING = true;
        switch (v.getId()) {
            // カレンダータブを選択した場合
            case R.id.tab_calendar:
                Intent i_cal = new Intent(v.getContext(), CalendarActivity.class);
                i_cal.setAction(Intent.ACTION_VIEW);
                this.startActivity(i_cal);
                break;

            // レポートタブを選択した場合
            case R.id.tab_report:
                Intent i_report = new Intent(v.getContext(), ReportActivity.class);
                i_report.setAction(Intent.ACTION_VIEW);
                this.startActivity(i_report);
                break;

            // 設定タブを選択した場合
            case R.id.tab_setting:
                Intent i_setting = new Intent(v.getContext(), SettingActivity.class);
                i_setting.setAction(Intent.ACTION_VIEW);
                this.startActivity(i_setting);
                break;

        }
    }

    /**************************************************
     *
     * 各画面からの戻りの受け取り
     *
     **************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ＜＜＜ resultCode: 戻り値については RESULT_CANCELED も存在 ＞＞＞
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK reply to SET_FAMILY reloads the list; a cancel or another request
            // code leaves the list as shown.
            switch (requestCode) {
                // 家族編集
                case SET_FAMILY:
                    displayListView1();
                    break;
            }
        }
    }


    /**************************************************
     *
     * テンプレート用処理⓸
     * Androidの戻るボタンをTsuinnoteの戻るボタンと同じにするためにDraw（再描画）を行う。
     *
     **************************************************/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up and of any key, marks DRAWING before anything else.
        AppData.DRAWING = true;
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {

            // In setup, a back key press opens SetFamilyActivity and finishes this screen, as the
            // top bar's Back does; the event is still passed on to the default handling
            // afterwards.
            if(first_start_flag == 1){
                if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                    Intent intent = new Intent(FamilyListActivity.this, SetFamilyActivity.class);
                    intent.putExtra("MODE", 1);
                    intent.putExtra("START", 1);
                    startActivity(intent);
                    finish();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**************************************************
     *
     * パスワードのためのテンプレー処理
     *
     **************************************************/
    protected void onRestart() {
	    // An activity coming back to the front is restarted before the one leaving it is stopped,
	    // so a flag set by the leaving screen is still true here. A false flag opens the password
	    // screen, and the flag is then cleared, so one mark covers one restart.
	    super.onRestart();
		System.out.println("onRestart");
		if(!AppData.DRAWING) {
			System.out.println("パスワード画面へ");
	    	Intent intent = new Intent(this, SettingPasswordActivity.class);
	        startActivity(intent);
		}
		AppData.DRAWING = false;
	}
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Clearing here means a flag set before leaving lasts only until this screen stops, so coming
	 * back from outside the app finds it false.
	 */
	protected void onStop() {
		super.onStop();
		AppData.DRAWING = false;
	}
}
