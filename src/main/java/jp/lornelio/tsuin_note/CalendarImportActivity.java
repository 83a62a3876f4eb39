/*
 * Lets the user pick one of the device's calendars and a period, then pick one of that calendar's
 * events and pass its title, start time and description to TsuinScheduleActivity. One list view
 * serves two modes: calendar rows (mode 0) and event rows (mode 1). The text above the list shows
 * which mode is active, and the back button reads that text to decide whether to reload calendars
 * or close. onCreate must find the views and create util before displayListView runs, because
 * every loading path writes to them. Before an event is handed on, its date and minute are
 * compared with the schedule table so the user can confirm a clash.
 */
package jp.lornelio.tsuin_note;

import Model.ModelImportCalendar;

import adapter.AdapterImportCalendarList;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.AppDatabase;
import core.CalendarImportUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 予定を取り込むActivity。
 *
 */
public class CalendarImportActivity extends Activity implements View.OnClickListener{
	//タブ
	ImageButton tab_cal,tab_repo,tab_set,info;
	//Intentの変数
	public static final String INTENT_IMPORT_TITLE ="import_title";
	/**
	 * With INTENT_IMPORT_TITLE, these are the extra keys under which toSchedule passes the event's
	 * start time in epoch milliseconds and its description.
	 */
	public static final String INTENT_IMPORT_TIME ="import_time";
	public static final String INTENT_IMPORT_DESC ="import_desc";

	ListView listView;
	TextView textView;
	/**
	 * Rows from the last load out of CalendarImportUtils; each load replaces this list rather than
	 * adding to it.
	 */
	List<ModelImportCalendar> list;
	/**
	 * Rebuilt with fresh row copies every time the mode changes, so it always matches the mode
	 * currently shown.
	 */
	private AdapterImportCalendarList dataAdapter;
	CalendarImportUtils util;

	//　期間を選択するダイアログの識別子
	private static final int TERM_SELECT_DIALOG = 0;

	//Intentの時の識別子
	public static final String KEY_INTENT_CALENDAR_IMPORT="KEY_INTENT_CALENDAR_IMPORT";
	// 初回起動時の予定の取り込みの場合
	public static final int INTENT_IMPORT_1=20001;
	// 設定からの予定の取り込みの場合
	public static final int INTENT_IMPORT_2=20002;

	// メッセージ
	private static final String STR_CAL = "通院ノートに通院予定日を取り込みたい「端末内蔵カレンダー」もしくは「Gmailアカウント」をタップしてください。\n選択されたカレンダーの予定を表示します。";
	/**
	 * STR_EVE and STR_NOT_EVE also act as mode markers: the back button compares the displayed
	 * text with them to tell that event mode is showing.
	 */
	private static final String STR_EVE= "※通院ノートに取り込んだ予定を変更・削除しても、元のカレンダーの予定が変更・削除されることはありません。";
	private static final String STR_NOT_CAL="端末にカレンダーが入っていないか、この機種には対応していません。";
	private static final String STR_NOT_EVE="予定が登録されていないか、この機種・カレンダーには対応していません。";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_import);
		define();
		IncludeTopBar();
		IncludeBottomBar();
		findViews();

		// util has to exist before displayListView, because setCalendarList calls it on pre-M
		// devices or when permission is already granted.
		util = new CalendarImportUtils();
		displayListView();
	}

	/**
	 * カレンダーリストを表示する
	 */
	private void displayListView() {
		listView.setVisibility(View.VISIBLE);

		// list is null only on the first call; later calls from the back button empty both list
		// and adapter before the calendars are reloaded.
		if( list == null){
			list = new ArrayList<ModelImportCalendar>();
		}
		else{
			list.clear();
			dataAdapter.clear();
		}

		// Calendar access is a runtime permission from API 23 on; older versions grant it at
		// install and load directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermission();
		}else{
			setCalendarList();
		}
	}

	/*
	* カレンダーリストをセットする
	*/
	private void setCalendarList() {
		list = util.getCalendarList(this);
		// When no calendars are found, only the message changes and no item click listener is
		// attached, so nothing in the list can be tapped.
		if( list == null || list.size() == 0 ){
			textView.setText(STR_NOT_CAL);
		}else{
			setCalendarList(list);
			clickDefine();
		}
	}

	/**
	 * カレンダーリストを表示する（モードをカレンダーにする）
	 * @param list
	 */
	private void setCalendarList(List<ModelImportCalendar> list){
		ArrayList<ModelImportCalendar> array = new ArrayList<ModelImportCalendar>();
		for(ModelImportCalendar source : list){
			// Each copy is stamped with mode 0 so the click listener treats the row as a calendar
			// and offers the period dialog.
			array.add(new ModelImportCalendar(source.get_id(),source.getTitle(),0));
		}
		dataAdapter = new AdapterImportCalendarList(this,R.layout.line_text_text_text,array);
		listView.setAdapter(dataAdapter);
	}

	/**
	 * リストを表示する(モードを予定にする)
	 * @param list
	 */
	private void setEventList(List<ModelImportCalendar> list){
		ArrayList<ModelImportCalendar> array = new ArrayList<ModelImportCalendar>();
		for(ModelImportCalendar source : list){
			// Each copy gets mode 1 and a clash flag from isImportedSchedule, which reads the
			// whole schedule table once per event.
			array.add(new ModelImportCalendar(source.get_id(),source.getTitle(),
					source.getYear(),source.getMonth(),source.getDay(),
					source.getHour(),source.getMinute(),1,isImportedSchedule(source),source.getDesc()));
		}
		dataAdapter = new AdapterImportCalendarList(this,R.layout.line_text_text_text,array);
		listView.setAdapter(dataAdapter);
	}

	/**
	 * リストのクリックリスナー
	 */
	void clickDefine(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //リスト項目をクリックしたとき
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The row's mode, not its position, decides which branch runs, so the same
				// listener serves both lists.
				final ModelImportCalendar model = (ModelImportCalendar) parent.getItemAtPosition(position);

				//カレンダーを選択したなら
				if(model.getMode()==0 ){
					// The chosen index, 0 for one month up to 3 for one year, is passed unchanged
					// as the period to toEventList.
					String[] items = {"1ヶ月間","3ヶ月間","6ヶ月間","1年間"};
					new AlertDialog.Builder(CalendarImportActivity.this, R.style.MyDialogTheme)
							.setTitle("予定を取得する期間を指定してください")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which番目の項目が選択されている
									toEventList(model,which);
								}
							})
							.show();
				}
				//予定を選択したなら
				else if(model.getMode()==1){
					displayImportMenu(model); //　予定の取り込みのメニューを表示
				}
			}
		});
	}

	/**
	 * 予定を取り込むメニューの表示
	 * @param model
	 */
	private void displayImportMenu(ModelImportCalendar model){

		// 既に同じ時間の予定がある場合
		if(isImportedSchedule(model)){
			// A clash needs confirmation first; with no clash the schedule screen opens at once.
			displayImportDialog(model);
		}
		// 重複が無い場合、スケジューリングのActivityを直接起動
		else{
			toSchedule(model);
			// Logging happens only on this direct path; confirming through displayImportDialog
			// opens the schedule screen without calling sendGA.
			sendGA();
		}
	}

	/**
	 * アナリティクス解析を行う
	 */
	private void sendGA() {
		// If the launching intent has no KEY_INTENT_CALENDAR_IMPORT extra, it falls back to
		// INTENT_IMPORT_1 and logs as a first-start import.
		switch (getIntent().getIntExtra(
				KEY_INTENT_CALENDAR_IMPORT, INTENT_IMPORT_1)) {
			case INTENT_IMPORT_1:
				PRAnalytics.getInstance().log("通院予定日",
						"通院予定日_予定日取り込み_実行", "");
				break;
			case INTENT_IMPORT_2:
				PRAnalytics.getInstance().log("通院予定日",
						"設定_予定取り込み_完了", "");
				break;
			default:
				break;
		}
	}

	/**
	 * 既に同じ時間に予定を登録している場合のダイアログ
	 */
	private void displayImportDialog(final ModelImportCalendar model){
		AlertDialog.Builder builder = new AlertDialog.Builder(CalendarImportActivity.this, R.style.MyDialogTheme);
		builder.setTitle("同じ時間に予定があります");
		builder.setMessage("同じ時間の通院予定日が登録されていますが、登録しますか？");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toSchedule(model);
			}
		});
		// Cancel only closes the dialog; the event list stays as it is.
		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * スケジューリングは行うときに
	 * @param model　その時間の予定の情報
	 */
	private void toSchedule(ModelImportCalendar model){
		Intent intent = new Intent(this,TsuinScheduleActivity.class);
		Calendar cl = Calendar.getInstance();
		// The model's month goes straight into Calendar.set, so it is 0-based (3 means April), and
		// seconds are forced to 0.
		cl.set(model.getYear(),model.getMonth(),model.getDay(),model.getHour(),model.getMinute(),0);
		intent.putExtra(INTENT_IMPORT_TITLE, model.getTitle());
		// The time comes from the device's default time zone, because Calendar.getInstance uses
		// it.
		intent.putExtra(INTENT_IMPORT_TIME, cl.getTimeInMillis());
		intent.putExtra(INTENT_IMPORT_DESC,model.getDesc());
		startActivity(intent);
	}


	/**
	 * チェックする
	 * @param model 取り込む予定の日付
	 * @return 同じ時間に予定があるなら true を返す
	 */
	private boolean isImportedSchedule(ModelImportCalendar model){
		SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
		String sql = "SELECT * FROM "+AppDatabase.tb_name_schdule;
		// try-with-resources closes the cursor on the early true return as well; any exception
		// ends the scan and yields false.
		try (Cursor cur = db.rawQuery(sql, null)) {
			while(cur.moveToNext()){
				// Columns 2 to 6 are read as year, month, day, hour and minute, and the stored
				// month is 1-based, so a model month of 3 matches a stored 4. Seconds and title
				// are not compared.
				if(model.getYear() == cur.getInt(2) && (model.getMonth()+1) == cur.getInt(3) &&
						model.getDay() == cur.getInt(4) && model.getHour() == cur.getInt(5) && model.getMinute() == cur.getInt(6)){
					return true;
				}

			}
		}catch(Exception e){

		}
		return false;
	}


	/**
	 * カレンダーの項目をクリックして取り込む項目のリストを表示
	 * @param model　選択したカレンダー
	 * @param period 予定を取得する期間
	 */
	private void toEventList(ModelImportCalendar model, int period){
		// The text is set to STR_EVE before loading, so the back button sees event mode even if
		// the load then finds nothing.
		textView.setText(STR_EVE);
		//　リストのデータ初期化
		list.clear();
		dataAdapter.clear();
		// The returned list replaces the old one and is the source for the event rows.
		list = util.getCalendarEventsList(model.get_id(),this, period);

		//リストに予定が無い場合
		if(list == null || list.size() == 0 ){
			// The list is hidden here and made visible again by displayListView when the user goes
			// back.
			listView.setVisibility(View.GONE);
			textView.setText(STR_NOT_EVE);
		}
		else{
			try{
				// If building the rows throws, the adapter has already been cleared, so the screen
				// shows an empty list with the no-events message.
				setEventList(list);
			}catch(Exception e){

				textView.setText(STR_NOT_EVE);
			}
		}
	}
	/**
	 * 変数などの準備
	 */
	void define(){
		listView = (ListView) findViewById(R.id.listView1);
		textView = (TextView) findViewById(R.id.import_desc);
		// STR_CAL is the starting text and marks calendar mode for the back button.
		textView.setText(STR_CAL);
	}

	/**
	 * タイトルバーを設定し
	 * タイトルバーのID：include_layoutをgetIDする。
	 * 「詳細な説明」テキストを指定します。
	 */
	private void IncludeTopBar(){
		//タイトルバーの設定
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.include_layout);
		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout)layoutInflater.inflate(R.layout.include_upbar_firststart, null);

		//タイトルチェンジ
		TextView titleView = (TextView) ll.findViewById(R.id.TextCENTER);
		titleView.setText("予定の取り込み");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

		//ボタンのカスタマイズ等
		Button left = (Button) ll.findViewById(R.id.ButtonLEFT);
		left.setText("戻る");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back follows the displayed message: in event mode it returns to the calendar
				// list, and otherwise it closes the activity.
				if(CalendarImportActivity.this.textView.getText().toString().equals(STR_EVE) || CalendarImportActivity.this.textView.getText().toString().equals(STR_NOT_EVE)){
					displayListView();
					// The text is reset after the reload, so calendar mode is shown again for the
					// next back press.
					CalendarImportActivity.this.textView.setText(STR_CAL);
				}else{
					finish();
				}
			}
		});

		//情報ボタンを表示
		Button info = (Button) ll.findViewById(R.id.ButtonINFO);
		info.setVisibility(View.VISIBLE);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the import guide on top of this screen; this activity stays on the stack.
				Intent intent = new Intent(CalendarImportActivity.this,CalendarImportTutorial.class);
				startActivity(intent);
			}
		});
		linearLayout.addView(ll);
	}

	/**
	 * 下にある設定ボタンをあらわす
	 */
	private void IncludeBottomBar(){
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.include_layout2);
		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout)layoutInflater.inflate(R.layout.include_bottom_on_setting, null);
		linearLayout.addView(ll);
	}

	/**
	 * 下の部分のボタンの設定
	 */
	protected void findViews(){
		tab_cal = (ImageButton) findViewById(R.id.tab_calendar);
		tab_repo = (ImageButton) findViewById(R.id.tab_report);
		tab_set = (ImageButton) findViewById(R.id.tab_setting);

		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);
	}

	/**
	 * ボタンのクリックリスナー
	 */
	@Override
	public void onClick(View v) {
		// AppData.DRAWING is set before the id switch, so it is set on every click this listener
		// receives.
		AppData.DRAWING = true;
		switch(v.getId()){
			case R.id.tab_calendar:
				Intent calendar = new Intent(v.getContext(),CalendarActivity.class);
				calendar.setAction(Intent.ACTION_VIEW);
				startActivity(calendar);
				break;

			case R.id.tab_report:
				Intent report = new Intent(v.getContext(),ReportActivity.class);
				report.setAction(Intent.ACTION_VIEW);
				startActivity(report);
				break;

			case R.id.tab_setting:
				Intent setting = new Intent(v.getContext(),SettingActivity.class);
				setting.setAction(Intent.ACTION_VIEW);
				startActivity(setting);
				break;
		}
	}
	/**
	 * Request code sent with the permission request and matched in onRequestPermissionsResult.
	 */
	private final int REQUEST_PERMISSION = 1000;

	/**
	 * パーミッションのチェック
	 */
	public void checkPermission() {
		//セルフパーミッションチェック
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			//許可されている
			setCalendarList();
		}
		//許可されていないので許可ダイアログを表示する
		else {
			// The answer arrives asynchronously in onRequestPermissionsResult; until then the list
			// stays empty and shows STR_CAL.
			requestCalendarPermission();
		}
	}

	/**
	 * パーミッションダイアログ
	 */
	private void requestCalendarPermission() {
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR)) {
			//拒否された時の対応
			requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_PERMISSION);
		} else {
			requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_PERMISSION);
		}
	}

	/**
	 * パーミッションの結果のコールバック
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored. An empty grantResults array, which a cancelled request
		// can return, changes nothing.
		if (requestCode == REQUEST_PERMISSION) {
			// 使用が許可された
			if (grantResults.length > 0) {
				// Only the first result is checked because just one permission is requested. On
				// denial a toast is shown and the calendar list stays empty.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setCalendarList();
				}else {
					//拒否された
					Toast.makeText(this, getString(R.string.permission_error_calendar),Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
