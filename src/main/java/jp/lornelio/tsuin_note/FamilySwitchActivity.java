/*
 * Lists the live members of the family table with an on/off state read from column 4, and writes
 * those states back when the user leaves through Back or, in first-run setup, through Next.
 * setList is filled once in onCreate and is what saveDB reads, writing each entry's isSelected
 * value by id. firstStartIntent must run before IncludeTopBar, which titles the screen as step 4
 * of 4 during setup. The same DRAWING handling as the other screens decides in onRestart whether
 * to open the password screen.
 */
package jp.lornelio.tsuin_note;

import Model.ModelFamilySwitch;

import adapter.AdapterFamilySwitch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;

import java.util.ArrayList;

public class FamilySwitchActivity extends Activity implements AppConst{
	/**
	 * Static and overwritten for each row, so after loading it holds the column 4 value of the
	 * last row read.
	 */
	public static int family_check;
	int rowcount, id, del;
	String name, relation;
	int first_start_flag = 0;
	Button nextButton;
	SharedPreferences pref;
	SharedPreferences.Editor prefEditor;

	// Model変数
	private ModelFamilySwitch currentItem;

	// ArrayList
	private ArrayList<ModelFamilySwitch> setList = new ArrayList<ModelFamilySwitch>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_switch);

		firstStartIntent();

		IncludeTopBar();

		// リストビュー
		displayListView1();

		// 共通タグの設定
		PRAnalytics.getInstance().log(getString(R.string.analytics_family_switch));
	}

	@SuppressWarnings("deprecation")
	private void displayListView1() {
		// カウントとカーソル
		SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
		String sql = "select * from " + AppDatabase.tb_name_family + ";";

		try {
			SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);

			int count = cursor.getCount();
			cursor.moveToFirst();

			// 取得した行数繰り返す
			for (int i = 0; i < count; i++) {
				// 列を取得
				id = cursor.getInt(0);
				name = cursor.getString(1);
				relation = cursor.getString(2);
				// Column 4 equal to 1 shows the member as on; any other value shows as off.
				family_check = cursor.getInt(4);
				del = cursor.getInt(5);

				boolean switchedOn = false;
				if(family_check == 1) switchedOn = true;

				// カスタムリストに追加
				if(del != 0) {
					// Rows with del 0 get no entry, so saveDB never updates them.
					currentItem = new ModelFamilySwitch(id, name, relation, switchedOn);
					setList.add(currentItem);
				}

				// 次の行
				cursor.moveToNext();
			}

			cursor.close();

		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		AdapterFamilySwitch adapter = new AdapterFamilySwitch(this,
				R.layout.line_text_text_check, setList);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);

		// クリックした場合（何もしない）
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});
	}

	public void firstStartIntent() {

		Intent intent = getIntent();
		first_start_flag = intent.getIntExtra("START", 0);

		if (first_start_flag == 1) {
			LinearLayout nextLayout = (LinearLayout) findViewById(R.id.fs_next);
			nextLayout.setVisibility(View.VISIBLE);

			nextButton = (Button) findViewById(R.id.next_button);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Setup ends here, so saveDB leads to the guide below and not back to the family
					// list.
					first_start_flag = 0;
					//それぞれのスイッチの状態をDBに保存
					saveDB();

					// START 0 is stored in the Tsuinnote preferences, and the guide opens with
					// START 1 and FLAG_ACTIVITY_CLEAR_TOP.
					SharedPreferences settings = getSharedPreferences("Tsuinnote",MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("START",0);
					editor.commit();

					// saveDB has already called finish, so this screen closes and the guide starts
					// in its place.
					Intent intent = new Intent(FamilySwitchActivity.this, AppGuideActivity.class);
					intent.putExtra("START",1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					AppData.DRAWING = true;
					startActivity(intent);

				}
			});
		}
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
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout include = (LinearLayout) inflater.inflate(R.layout.include_upbar_left_button, null);

		// 元々のViewへ取り込む
		source.addView(include);

		// 中央のタイトル
		TextView centerTitle = (TextView) include.findViewById(R.id.TextCENTER);
		centerTitle.setText("家族表示切り替え");

		//左のボタン
		Button left_button = (Button) include.findViewById(R.id.ButtonLEFT);
		left_button.setText("戻る");
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back saves before closing; during setup, saveDB also reopens the family list
				// with START 1.
				saveDB();
			}
		});

		// Replaces the title set above.
		if (first_start_flag == 1){ // 初回起動
			centerTitle.setText("初期設定 4/4");
		}
	}

	/**
	 * Updates each listed member's switch column by _id, reusing one ContentValues whose switch
	 * key is overwritten on each pass, then returns RESULT_OK and finishes. For example, entries
	 * with ids 2 and 5 set on and off give two updates: switch 1 for _id 2 and switch 0 for _id 5.
	 */
	private void saveDB(){
		// チェックの状態を見て保存
		SQLiteDatabase db = AppDatabase.getInstance(this).getWritableDatabase();
		ContentValues cv = new ContentValues();
		for(int i = 0; i < setList.size() ; i++){
			ModelFamilySwitch item = setList.get(i);
			int memberId = item.getId();

			cv.put("switch", item.isSelected() ? 1 : 0);
			db.update(AppDatabase.tb_name_family, cv, "_id = ?", new String[]{""+memberId});
		}

		// Resultセット
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		AppData.DRAWING = true;
		finish();
		// Runs only while first_start_flag is still 1, which is the Back button during setup: a
		// new FamilyListActivity in setup mode starts after this one finishes. Next clears the
		// flag first, so it skips this.
		if(first_start_flag == 1){
			Intent intent = new Intent(getApplicationContext(), FamilyListActivity.class);
			intent.putExtra("START", 1);
			AppData.DRAWING = true;
			startActivity(intent);
		}
	}


	/**************************************************
	 *
	 * テンプレート用処理④
	 * Androidの戻るボタンをTsuinnoteの戻るボタンと同じにするためにDraw（再描画）を行う。
	 *
	 **************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key only marks DRAWING and closes through the default handling; saveDB is not
		// called on this path.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			AppData.DRAWING = true;
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**************************************************
	 *
	 * パスワードのためのテンプレー処理
	 *
	 **************************************************/
	protected void onRestart() {
	    super.onRestart();
		System.out.println("onRestart");
		// With no in-app move marked, the password screen opens; the flag is then cleared, as on
		// the other screens.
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
	protected void onStop() {
		super.onStop();
		AppData.DRAWING = false;
	}
}
