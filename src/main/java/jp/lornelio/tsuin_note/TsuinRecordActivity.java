/*
 * Shows and edits one visit record: who went, when, which hospital or pharmacy, the amounts paid
 * and reimbursed, a receipt photo, a memo, four checkboxes saved as a digit string, and a list of
 * trips with fares. onCreate picks the mode from the intent (a new entry for a selected date, an
 * entry prefilled from a schedule alarm, or an existing record id), loads the fields, and
 * setTransList binds the trip list; the arrow buttons step to neighbouring records through
 * clickArrow. The state lives in instance fields that dialogs and onActivityResult update and
 * saveDB writes back to the record table, while TransDataDAO stores the trips against the record
 * id. Screen changes set the shared AppData.DRAWING flag first; onRestart opens the password
 * screen when it finds the flag cleared, and onStop clears it unless DRAWING_Email marks a trip to
 * the camera, a picker or a viewer.
 */
package jp.lornelio.tsuin_note;

import Model.ModelTransData;

import adapter.AdapterTransData;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;
import core.CalendarUtil;
import core.Logger;
import core.StringUtils;
import core.TransDataDAO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TsuinRecordActivity  extends FragmentActivity implements View.OnClickListener, AppConst {
	// 値を渡すためのKey
	public static final  String INTENT_T_FARE = "intent_fare";
	/**
	 * Extra keys for trip data sent to RootActivity and read back from its reply in
	 * onActivityResult under REQUEST_TRANS; INTENT_T_ID carries the trip's position number, and a
	 * returned fare of -1 means no trip is kept under that number.
	 */
	public static final  String INTENT_T_TRANS ="intent_trans";
	public static final  String INTENT_T_START = "intent_start";
	public static final  String INTENT_T_FINISH = "intent_finish";
	public static final  String INTENT_T_ID = "intent_id";
	public static final  String INTENT_T_IMAGEPATH = "intent_path";

	//写真
	public static final  int REQUEST_TRANS=10;
	/**
	 * Permission codes go to onRequestPermissionsResult, separate from activity results, so 1002
	 * here does not clash with INTENT_GALLERY_PAY.
	 */
	private final int REQUEST_READ_PERMISSION=1001;
	/**
	 * The code is handed back to onRequestPermissionsResult, which uses it to choose between
	 * showing the stored receipt photo (READ) and opening the photo menu (WRITE).
	 */
	private final int REQUEST_WRITE_PERMISSION=1002;
	//タグ情報
	private static final String PAY_IMAGE_URI = "PAY_IMAGE_URI";
	/**
	 * Bundle keys under which onSaveInstanceState keeps the picture Uris, so a photo chosen or
	 * taken survives the activity being recreated while another app is in front.
	 */
	private static final String FARE_IMAGE_URI = "FARE_IMAGE_URI";
	private static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
	// リクエスト コード
	private static final int IMAGE_CAPTURE1 = 10001;
	/**
	 * Camera request codes: the first is for the payment photo, the second for the fare photo;
	 * onActivityResult handles IMAGE_CAPTURE1.
	 */
	private static final int IMAGE_CAPTURE2 = 10002;


	/**
	 * Family code of the person who visited; "-1" stands for none chosen and replaces an empty
	 * stored value. family_str is its display name from StringUtils.toDBName.
	 */
	String family="-1";
	String family_str="";
	String hospital="";
	/**
	 * -1 marks an amount not entered; setdbData shows it as "--- 円", and moneyDialog writes -1
	 * back when the input is left empty.
	 */
	int pay1=-1;
	int pay2=-1;
	String pay_image_path="";
	/**
	 * PAY_PIC and FARE_PIC are compared with equals to tell which picture a dialog, camera request
	 * or display call refers to.
	 */
	String PAY_PIC="0";
	String memo="";

	public static final String[] trans_list={"電車","バス","タクシー","船","飛行機","車"};
	/**
	 * Record-level trip values. saveDB overwrites them from the trip numbered 1 before writing, so
	 * the record row's fare, trans, route and image columns hold that trip.
	 */
	int fare=-1;
	int trans=-1;
	String root_start="";
	String root_finish="";
	String fare_image_path="";
	String FARE_PIC="1";

	DatePickerDialog mDatePickerDialog=null;
	TextView mTxtDate=null;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0 is
	 * never picked; a Friday, for example, gives 6 and '金'.
	 */
	private char ArrayDOW[] = new char[]{'A','日', '月','火', '水', '木', '金', '土' };
	/**
	 * These start as the current date and time, and onCreate, the loaders and the pickers
	 * overwrite them. After displayCalendarTime runs, month holds the zero-based Calendar month (0
	 * is January), while the database stores month+1.
	 */
	Calendar   calendar = Calendar.getInstance();
	int year  = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH);
	int day   = calendar.get(Calendar.DAY_OF_MONTH);
	int week  = calendar.get(Calendar.DAY_OF_WEEK);
	int hour_cal = calendar.get(Calendar.HOUR_OF_DAY);
	int minute_cal= calendar.get(Calendar.MINUTE);

	private boolean cal_changed_flag=false;

	LinearLayout trans_linear;

	ImageView left,right;
	EditText edt_family,edt_date,edt_hospital,edt_memo,edt_pay1,edt_pay2;
	Button pay_regist,pay_delete,delete_button;
	ImageView pay_pic;
	LinearLayout delete_lay;

	ImageButton pay_info,fare_info,pay_kubun_info;

	ListView trans_listview;
	public ArrayList<ModelTransData> trans_tbl_list;
	private final int INTENT_GALLERY_PAY = 1002;
	private final int INTENT_GALLERY_FARE = 1003;
	private final int INTENT_FAMILY = 1004;
	private final int INTENT_ROUTE = 1005;
	private int checkedHospital =0;
	private String dialogTitle="";
	private String[] tmp_root=new String[]{"",""};
	private Uri payImageUri=null,fareImageUri=null;
	/**
	 * MODE is -1 for a new entry, -2 for an entry opened from a schedule alarm, and otherwise the
	 * _id of the record shown. saveDB inserts for -1 and -2 and updates otherwise; clickArrow
	 * replaces it with the _id of the record it moves to.
	 */
	int MODE=-1;
	int db_get_bool=0;
	int Alarm_schid=0;
	/**
	 * The SEL_DATE string of a new entry, kept so clickArrow can use it as the reference date.
	 */
	String selectDate="";


	/**
	 * Trips shown in the list. After setTransList the real trips are numbered 1..n, and a final
	 * row with id -1 serves as the entry for adding a trip.
	 */
	List<ModelTransData> setList;
	/**
	 * Uri of the most recently taken or picked picture, read by onActivityResult and the
	 * setImageView variants.
	 */
	private Uri mImageUri;
	private String image;
	/**
	 * PAY_PIC or FARE_PIC for the camera request in progress; it is saved across recreation.
	 */
	private String PUSH_FLAG;


	/** リソースID */
	private int[] arrayCheckLayoutId = {
			R.id.check1_layout,
			R.id.check2_layout,
			R.id.check3_layout,
			R.id.check4_layout,
	};
	/** リソースID */
	private int[] arrayCheckId = {
			R.id.check1,
			R.id.check2,
			R.id.check3,
			R.id.check4,
	};
	/** リソース オブジェクト用の配列 */
	private LinearLayout[] arrayCheckLayout = new LinearLayout[arrayCheckId.length];
	/** リソース オブジェクト用の配列 */
	private CheckBox[] arrayCheckBox = new CheckBox[arrayCheckId.length];
	/** チェックボックス値保持用 */
	private String[] arrayIryouhiKubun = new String[arrayCheckId.length];
	/**
	 * The four checkbox states as a digit string, one character per box in arrayCheckId order,
	 * with '1' for checked. arrayIryouhiKubun holds the same states per box and stays null for a
	 * box until that box is changed or loaded.
	 */
	private String iryouhiKubun = "";


	/**
	 * Views are found before the intent is read because the loaders write straight into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tsuin_record);
		//解析
		PRAnalytics.getInstance().log("通院記録","通院記録_表示","");
		IncludeTopBar();
		findViews();

		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			MODE = extras.getInt("MODE",-1);
			MODE = extras.getInt("DBID",-1);
		}
		// An alarm id in SET_ALARM takes precedence: MODE becomes -2 and the visit is prefilled
		// from that schedule row, so saving later inserts a new record.
		Alarm_schid = getIntent().getIntExtra("SET_ALARM",-1);
		if (Alarm_schid != -1){
			MODE = -2;
			fromAlarm(Alarm_schid);
		}

		// For an existing record id the record is loaded and the delete button shown; its listener
		// is attached only here, so new and alarm entries never reach deleteDB.
		if(MODE !=-1 && MODE !=-2){
			fromOpenDB(MODE);
			delete_lay.setVisibility(View.VISIBLE);
			delete_button.setOnClickListener(this);
		}else if (MODE == -1){
			// SEL_DATE supplies the day of a new entry. clickArrow later parses the same string as
			// a number and compares it with year*10000+month*100+day, so it is expected in that
			// digit form, e.g. "20240315".
			selectDate=  extras.getString("SEL_DATE");
			// selectDate -> Calendar型のobjectに格納
			calendar =CalendarUtil.strToCalendar(selectDate);
			// 時と分は既存のものを利用（Calendarに依存）
			calendar.set(Calendar.HOUR_OF_DAY,hour_cal);
			calendar.set(Calendar.MINUTE,minute_cal);

			displayCalendarTime(calendar );
		}

		// Runs in every mode; for new and alarm entries setList starts empty, so only the add row
		// appears.
		setTransList();

		PRAnalytics.getInstance().log(this.getString(R.string.analytics_tsuin_record));
	}

	private void setTransList(){
		trans_listview= findViewById(R.id.trans_listview);
		trans_linear = findViewById(R.id.trans_list);
		if (setList==null){
			setList = new ArrayList<ModelTransData>();
		}

		// Removes the previous add row, so the renumbering below counts only real trips and the
		// add row is not duplicated.
		Iterator<ModelTransData> it = setList.iterator();
		while(it.hasNext()){
			ModelTransData r = it.next();
			if(r.getId()==-1){
				it.remove();
			}
		}
		AppDatabase.getInstance(this).getReadableDatabase();
		// After sorting, trips are renumbered 1..n, so their ids are list positions, not database
		// keys; RootActivity and onActivityResult match trips by these numbers.
		Collections.sort(setList, new TransComparator());

		int num=1;
		for (ModelTransData r : setList){
			r.setId(num);
			num++;
		}
		// The add row goes last with id -1, which the click handler recognises.
		ModelTransData addRow = new ModelTransData(-1,MODE);
		addRow.setId(-1);

		setList.add(addRow);

		AdapterTransData adapter = new AdapterTransData(this,R.layout.line_text_text_text_arrow,setList);
		ListView listview = findViewById(R.id.trans_listview);
		listview.setAdapter(adapter);
		// The list sits in a container sized to fit every row: 48dp per row plus 130dp. Two trips
		// and the add row give 3*48+130 = 274dp.
		trans_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,setList.size() * dp(48) + dp(130)));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListViewの場合、onItemClickが第２引数にタップされたViewオブジェクト
				// を返す
				ModelTransData tapData = (ModelTransData) parent.getItemAtPosition(position);

				// RootActivityの立ち上げ
				Intent intent = new Intent(TsuinRecordActivity.this,RootActivity.class);
				// それぞれの値をキーで指定して渡す
				intent.putExtra(TsuinRecordActivity.INTENT_T_FARE,tapData.getFare());
				intent.putExtra(TsuinRecordActivity.INTENT_T_TRANS,tapData.getTrans());
				intent.putExtra(TsuinRecordActivity.INTENT_T_START,tapData.getStart());
				intent.putExtra(TsuinRecordActivity.INTENT_T_FINISH,tapData.getFinish());
				intent.putExtra(TsuinRecordActivity.INTENT_T_IMAGEPATH,tapData.getImage());
				// Tapping the add row asks for a new trip numbered setList.size(), a count that
				// includes the add row itself. With trips 1 and 2 present the new trip becomes 3;
				// with only the add row it is 1.
				if(tapData.getId()==-1){
					if(setList.size()==1){
						intent.putExtra(TsuinRecordActivity.INTENT_T_ID,1);
					}else
					intent.putExtra(TsuinRecordActivity.INTENT_T_ID,setList.size());
				}else {
					intent.putExtra(TsuinRecordActivity.INTENT_T_ID,tapData.getId());
				}

				// The reply arrives in onActivityResult under REQUEST_TRANS.
				startActivityForResult(intent,REQUEST_TRANS);
			}
		});
	}

	/*
	 * データベースから取得
	 */
	private void fromAlarm(int schedule_id){
		// メイン または共通
		SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();

		// Scans every schedule row and copies the one whose column 0 equals schedule_id: column 1
		// is the family, 2 to 4 are year, 1-based month and day, 5 and 6 are hour and minute, and
		// 7 is the hospital.
		Cursor rs = null;
		String sql;

		sql = "select * from " + AppDatabase.tb_name_schdule + ";";
		try {
			rs = (SQLiteCursor) db.rawQuery(sql, null);
			int count = rs.getCount();
			rs.moveToFirst();

			for (int i = 0; i < count; i++) {
				int dbId = rs.getInt(0);

				if (schedule_id == dbId) {
					family = rs.getString(1);
					year = rs.getInt(2);
					System.out.println(year);
					month = rs.getInt(3);
					System.out.println(month);
					day = rs.getInt(4);

					hour_cal=rs.getInt(5);
					minute_cal =rs.getInt(6);
					hospital=rs.getString(7);
				}
				rs.moveToNext();
			}
			rs.close();
			// An empty family becomes the "-1" sentinel and family_str stays empty, so the save
			// button's family check rejects the entry until a person is chosen.
			if(family.equals("")){
				family="-1";
			}else {
				family_str = StringUtils.toDBName(family, this);
			}
		}catch (SQLException ex) {
			Log.e("ERROR", ex.toString());
		}
		edt_family.setText(family_str);
		// month-1 converts the stored 1-based month to Calendar's zero-based month;
		// displayCalendarTime then rewrites every date field from calendar.
		calendar.set(year,month-1,day,hour_cal,minute_cal);
		displayCalendarTime(calendar);
		edt_hospital.setText(hospital);
	}


	/*
	 * 矢印押して表示
	 */
	private void clickArrow(boolean descending){

		// descending is true from the left arrow, which moves to an earlier record, and false from
		// the right arrow, which moves to a later one. switchData is the family filter handed to
		// StringUtils.getSwitchBoolean for each candidate row.
		int[] switchData = StringUtils.getSwitchFamily(this,0);

		// メイン または共通
		SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();

		// Both orders break ties on the same date and time by _id ascending, and the scan below
		// depends on this order to find the neighbour of the current record.
		String sql = "select * from " + AppDatabase.tb_name_record + " order by date_y asc, date_m asc, date_d asc, time_h asc, time_m asc, _id asc;";
		String sqlDesc = "select * from " + AppDatabase.tb_name_record + " order by date_y desc, date_m desc, date_d desc, time_h desc, time_m desc, _id asc;";


		if(descending){//true=desc
			sql = sqlDesc;
		}
		try {
			SQLiteCursor rs = (SQLiteCursor) db.rawQuery(sql, null);
			int count = rs.getCount();

			rs.moveToFirst();

			// A new entry (MODE -1) has no current record. The first record on or before the
			// selected date (descending) or on or after it (ascending) becomes the target and is
			// shown itself rather than its neighbour; newEntry marks this case.
			boolean newEntry = false;
			if (MODE == -1){
				newEntry = true;
				int selDate =Integer.parseInt(selectDate);
				int DBdate;

				for (int i = 0; i < count; i++) {
					int date_y = rs.getInt(2);
					int date_m = rs.getInt(3);
					int date_d = rs.getInt(4);

					// A row stored as 2024, 3, 15 gives 20240315, which compares directly with a
					// selDate written in the same digit form.
					DBdate = date_y*10000 +date_m*100 +date_d;
				Logger.trace("date"+DBdate);
					if (descending){
						if (selDate >= DBdate){
							MODE = rs.getInt(0);
							break;

						}
					}else {
						if (selDate <= DBdate){
							MODE = rs.getInt(0);
							break;
						}
					}

					rs.moveToNext();
				}
			}

			rs.moveToFirst();

			Logger.trace("MODE:"+MODE);
			// Second pass: walk from the first row to the row whose _id equals MODE, then read
			// forward from there.
			for (int i = 0; i < count; i++) {
				int dbId = rs.getInt(0);
				Logger.trace("MODE:"+MODE+"dbid"+dbId);
				if (MODE == dbId) {
					Logger.trace("MODE:入れた");

					// For an existing record the cursor steps one row past it before reading, so
					// the neighbouring record is shown; a new entry reads the target row itself
					// first. Rows whose family fails the switch filter are passed over.
					for (int j = newEntry ? i : i+1; j <=count; j++) {

						Logger.trace("i"+i+"j"+j+"row"+count);
						if (j > i){
							if(count > j){
								rs.moveToNext();
							}else if (newEntry){
								// Nothing to show: the new entry stays new, and the dialog below
								// says so.
								MODE = -1;
							}else {
								viewDialog("データがありません。","表示するデータがありませんでした。");
							}
						}

						family = rs.getString(1);
						// 家族の判別
						if (StringUtils.getSwitchBoolean(family, switchData)) {
							year = rs.getInt(2);
							month = rs.getInt(3);
							day = rs.getInt(4);
							hour_cal = rs.getInt(5);
							minute_cal = rs.getInt(6);
							hospital = rs.getString(7);
							pay1 = rs.getInt(8);
							pay2 = rs.getInt(9);
							pay_image_path = rs.getString(10);
							memo = rs.getString(11);
							fare = rs.getInt(12);
							trans = rs.getInt(13);
							root_start = rs.getString(14);
							root_finish = rs.getString(15);
							fare_image_path = rs.getString(16);
							iryouhiKubun = rs.getString(18);

							// dbid
							MODE = rs.getInt(0);

							if(family.equals("")){
								family="-1";
							}else {
								family_str = StringUtils.toDBName(family, this);
							}
						Logger.trace("MODE:セット");
							// データベースの値を表示用にセット
							setdbData();

							// Trips are reloaded for the new record. If none is numbered 1, trip 1
							// is rebuilt from the record's own fare, trans, route and image
							// columns when any of them holds a value, as fromOpenDB does.
							setList.clear();
							setList= new TransDataDAO(db).getTransDataExcludeId1(MODE);
							if (MODE != -1){
								boolean hasTrip1=false;
								for (ModelTransData r : setList){
									if (r.getId()==1){
										hasTrip1 = true;
										break;
									}
								}
								if (!hasTrip1){
									ModelTransData trip = new ModelTransData(1,MODE,fare,trans,root_start,root_finish,fare_image_path);
									if (trip.getTrans()!=-1 || trip.getFare()!=-1 || !trip.getImage().equals("")){
										System.out.println("g"+trip.getId());
										setList.add(trip);
									}

								}
							}
							setTransList();

							// Stops at the first row that passes the family filter; the outer
							// break then ends the search.
							break;
						}
					}
					break;
				}
				rs.moveToNext();
			}
			rs.close();
			// MODE is -1 when no record met the date condition, or none that did could be shown.
			if (MODE == -1){
				viewDialog("データがありません。","表示するデータがありませんでした。");
			}
		}catch (SQLException ex) {
			Log.e("ERROR", ex.toString());
		}
	}

	/*
	 * ------------------------------------------------------------
	 *  ヘッダー
	 * ------------------------------------------------------------
	 */
	private void IncludeTopBar() {

		// Builds the header from include_upbar_buttons: a title, a back button that opens
		// CalendarActivity, and a save button.
		LinearLayout  inc_layout = (LinearLayout) findViewById(R.id.include_layout);
		LayoutInflater inflater =
				(LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		LinearLayout topbar = (LinearLayout) inflater.inflate(
				R.layout.include_upbar_buttons, null);

		// Centerボタン

		TextView	CenterButton = (TextView)topbar.findViewById(R.id.TextCENTER);
		CenterButton.setText("通院記録");


		// 左のボタン（戻る）
		Button LeftButton = (Button) topbar.findViewById(R.id.ButtonLEFT);
		LeftButton.setText("戻る");

		// ボタンＯＮ処理
		LeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// カレンダーへ
				Intent intent = new Intent(TsuinRecordActivity.this, CalendarActivity.class);
				// DRAWING is set before switching screens; onStop clears it again unless
				// DRAWING_Email is set.
				AppData.DRAWING = true;
				startActivity(intent);
			}
		});

		// 右のボタン（保存）
		Button RightButton = (Button) topbar.findViewById(R.id.ButtonRIGHT);
		RightButton.setText("保存");
		RightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 家族名を入力していなかったらエラーダイアログ
				if (edt_family.getText().toString().equals("")||edt_family.getText().toString().equals("選択してください")){
					viewDialog("入力してください","通院した人を入力してください。");
					// 日にちを入力していなかったらエラーダイアログ
				}else if (edt_date.getText().toString().equals("選択してください")){
					viewDialog("入力してください","通院日を入力してください。");
				}else{
					if (edt_hospital.getText().toString().equals("選択してください"))
						hospital = "";
					saveDB();
					PRAnalytics.getInstance().log("通院記録","通院記録_保存","");
				}
			}
		});
		inc_layout.addView(topbar);
	}

	/*
	 * データベースから取得
	 */
	private void fromOpenDB(int db_id){
		// メイン または共通
		SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();

		// Reads the whole record table and copies the row whose _id equals db_id. Column 17 is not
		// read, and column 18 holds the checkbox digits.
		Cursor rs = null;
		String sql;

		sql = "select * from " + AppDatabase.tb_name_record + ";";
		try {
			rs = (SQLiteCursor) db.rawQuery(sql, null);
			int count = rs.getCount();
			rs.moveToFirst();

			for (int i = 0; i < count; i++) {
				int dbId = rs.getInt(0);

				if (db_id == dbId) {
						family = rs.getString(1);
						year = rs.getInt(2);
						month = rs.getInt(3);
						day = rs.getInt(4);
						hour_cal = rs.getInt(5);
						minute_cal = rs.getInt(6);
						hospital = rs.getString(7);
						pay1 = rs.getInt(8);
						pay2 = rs.getInt(9);
						pay_image_path = rs.getString(10);
						memo = rs.getString(11);
						fare = rs.getInt(12);
						trans = rs.getInt(13);
						root_start = rs.getString(14);
						root_finish = rs.getString(15);
						fare_image_path = rs.getString(16);
						iryouhiKubun = rs.getString(18);
				}
				rs.moveToNext();
			}
			if(family.equals("")){
				family="-1";
			}else {
				family_str = StringUtils.toDBName(family, this);
			}

			rs.close();
		}catch (SQLException ex) {
			Log.e("ERROR", ex.toString());
		}
		// データベースの値を表示用にセット
		setdbData();

		// Trips are read from TransDataDAO by record id. When none is numbered 1, trip 1 is
		// rebuilt from the record row if its trans, fare or image holds a value; a record with
		// fare 420 and trans -1, for example, still yields trip 1.
		setList= new TransDataDAO(db).getTransDataExcludeId1(db_id);
		if (MODE != -1){
			boolean hasTrip1=false;
			for (ModelTransData r : setList){
				if (r.getId()==1){
					hasTrip1 = true;
					break;
				}
			}
			if (!hasTrip1){
				ModelTransData trip = new ModelTransData(1,MODE,fare,trans,root_start,root_finish,fare_image_path);
				if (trip.getTrans()!=-1 || trip.getFare()!=-1 || !trip.getImage().equals("")){
					System.out.println("g"+trip.getId());
					setList.add(trip);
				}

			}
		}


	}
	/***********************************************
	 * データベースの値を表示用にセット
	 ***********************************************/
	private void setdbData() {
		// データベースの値を表示用にセット
		Logger.trace("MODE:セットしてる");
		// Pushes the loaded fields into the views. month must be the 1-based value read from the
		// database.
		edt_family.setText(family_str);

		// A stored 3 (March) becomes Calendar month 2; displayCalendarTime then normalises the
		// fields and rewrites the date text.
		calendar.set(year,month-1,day,hour_cal,minute_cal);
		displayCalendarTime(calendar);

		edt_hospital.setText(hospital);
		edt_pay1.setText(pay1 + " 円");
		if (pay1 == -1) {
			edt_pay1.setText("--- 円");
		}
		edt_pay2.setText(pay2 + " 円");
		if (pay2 == -1) {
			edt_pay2.setText("--- 円");
		}

		// A stored receipt photo is shown only through checkPermission, which displays it at once
		// when storage permission is held, or after the user grants it.
		if(!pay_image_path.equals("")){
			checkPermission(REQUEST_READ_PERMISSION);
		}

		edt_memo.setText(memo);
		// Each character is stored in arrayIryouhiKubun and sets one checkbox, so "1010" checks
		// the first and third. Characters past the fourth are ignored, and a shorter string leaves
		// the remaining boxes as they were.
		for (int i=0; i<iryouhiKubun.length() && i<arrayCheckId.length; i++){
			arrayIryouhiKubun[i] = String.valueOf(iryouhiKubun.charAt(i));
			if(arrayIryouhiKubun[i].equals("1")) {
				arrayCheckBox[i].setChecked(true);
			}else{
				arrayCheckBox[i].setChecked(false);
			}
		}
	}

	/*
	 * データベースに保存する
	 */
	public void saveDB(){
		SQLiteDatabase db = AppDatabase.getInstance(this).getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Trip 1 from the list is copied into the record fields, so edits made to it through
		// RootActivity reach the record row; when no trip 1 exists the fields keep their loaded
		// values.
		for (ModelTransData r : setList){
			if (r.getId()==1){
				fare=r.getFare();
				trans = r.getTrans();
				root_start = r.getStart();
				root_finish = r.getFinish();
				fare_image_path = r.getImage();
			}
		}

		// 表示するチェックボックスのみを結合
		iryouhiKubun = "";
		for (int i=0; i<arrayIryouhiKubun.length; i++){
			if(arrayIryouhiKubun[i] == null){
				iryouhiKubun += "0";
			}else{
				iryouhiKubun += arrayIryouhiKubun[i];
			}
		}

		cv.put("family", family);
		cv.put("date_y", year);
		// Calendar months are zero-based, so March is stored as 3; the loaders subtract 1 again.
		cv.put("date_m", month+1);
		cv.put("date_d", day);
		cv.put("time_h", hour_cal);
		cv.put("time_m", minute_cal);
		cv.put("hospital", hospital);
		cv.put("expense", pay1);
		cv.put("fill", pay2);
		cv.put("image_expense", pay_image_path);
		cv.put("memo", memo);
		cv.put("fare", fare);
		cv.put("trans", trans);
		cv.put("root_start", root_start);
		cv.put("root_finish", root_finish);
		cv.put("image_fare", fare_image_path);
		cv.put("flag",0);
		cv.put("iryouhi_kubun", iryouhiKubun);

		// New and alarm entries insert a row and pass its new _id to saveTransDB; an existing
		// record is updated where _id equals MODE. In both cases the confirmation dialog's OK
		// returns to CalendarActivity.
		if (MODE == -1 || MODE == -2){
			long result = db.insert(AppDatabase.tb_name_record, null, cv);
			System.out.println("インサートしたDBID"+result);
			saveTransDB(db,Integer.parseInt(String.valueOf(result)));
			viewDialog("データを保存しました。", "通院記録を更新しました。");
		}else {
			String where = "_id = '"+MODE+"'";
			db.update(AppDatabase.tb_name_record, cv, where, null);
			System.out.println("MODE"+MODE);
			saveTransDB(db,MODE);
			viewDialog("データを保存しました。", "通院記録を更新しました。");
		}


	}

	/*
	 * データベースに保存する
	 */
	private void saveTransDB(SQLiteDatabase db ,int ID){

		// Every list row, the add row included, is stamped with the record id. The stored trips
		// for that record are deleted before the list is saved, so trips removed from the list do
		// not remain.
		for (ModelTransData r : setList){
			r.setRecord_id(ID);
		}
		TransDataDAO dao = new TransDataDAO(db);
		dao.deleteTransDataFromRecordId(ID);//レコード番号から指定
		dao.saveTransDataExcludeId1(setList);

	}


	/*
	 * データベースを削除する
	 */
	public void deleteDB(){

		// Asks for confirmation. OK removes the record row with _id MODE and its trips, and the
		// next dialog's OK returns to CalendarActivity; cancel changes nothing.
		AlertDialog.Builder dlg_ed = new AlertDialog.Builder(this ,R.style.MyDialogTheme);
		dlg_ed.setTitle("データを削除します");
		dlg_ed.setMessage("この通院記録を削除しますか？");
		dlg_ed.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase db = AppDatabase.getInstance(TsuinRecordActivity.this).getWritableDatabase();
						db.delete(AppDatabase.tb_name_record, "_id = " + MODE, null);
						//transdataのレコードidから削除
						new TransDataDAO(db).deleteTransDataFromRecordId(MODE);
						viewDialog("データを削除しました。", "通院記録を削除しました。");
					}
				});
		// 中止
		dlg_ed.setNegativeButton(
				"キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dlg_ed.create().show();
	}

	/**
	 * Binds the views and listeners; onCreate calls it before any data is loaded.
	 */
	protected void findViews() {
		left = (ImageView)findViewById(R.id.left);
		right = (ImageView)findViewById(R.id.right);

		edt_family = (EditText)findViewById(R.id.edit_family);
		edt_date = (EditText)findViewById(R.id.edit_date);
		edt_hospital = (EditText)findViewById(R.id.edit_hospital);
		edt_pay1 = (EditText)findViewById(R.id.edit_pay1);
		edt_pay2 = (EditText)findViewById(R.id.edit_pay2);
		pay_regist = (Button)findViewById(R.id.pic_regist);
		pay_delete =(Button)findViewById(R.id.pic_delete);
		pay_pic = (ImageView)findViewById(R.id.pay_pic);
		edt_memo = (EditText)findViewById(R.id.memo);
		trans_listview = (ListView)findViewById(R.id.trans_listview);
		pay_kubun_info = (ImageButton)findViewById(R.id.pay_kubun_info);
		pay_info = (ImageButton)findViewById(R.id.pay_info);
		fare_info = (ImageButton)findViewById(R.id.fare_info);

		delete_button = (Button)findViewById(R.id.delete_button);
		delete_lay = (LinearLayout)findViewById(R.id.delete_linear);

		for (int i=0; i<arrayCheckId.length; i++){
			arrayCheckLayout[i] = (LinearLayout)findViewById(arrayCheckLayoutId[i]);
			arrayCheckBox[i] = (CheckBox)findViewById(arrayCheckId[i]);
			// LayoutをタップするとCheckBoxも選択する
			final int position = i;
			// Tapping the row layout toggles its checkbox, which in turn fires the change listener
			// below.
			arrayCheckLayout[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// CheckBoxを選択する
					if (arrayCheckBox[position].isChecked()){
						arrayCheckBox[position].setChecked(false);
					}else{
						arrayCheckBox[position].setChecked(true);
					}
				}
			});
			// Keeps arrayIryouhiKubun in step with the box as "1" or "0", so saveDB can rebuild
			// the digit string.
			arrayCheckBox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
					if(isCheck){
						// チェックボックスありの場合、配列に値を保持する
						arrayIryouhiKubun[position] = "1";
					}else{
						// チェックボックスなしの場合、配列に値を保持する
						arrayIryouhiKubun[position] = "0";
					}
				}
			});
		}

		// pay_pic is not registered here; it gets its click handler when a photo is displayed.
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		edt_family.setOnClickListener(this);
		edt_date.setOnClickListener(this);
		edt_hospital.setOnClickListener(this);
		edt_pay1.setOnClickListener(this);
		edt_pay2.setOnClickListener(this);
		pay_regist.setOnClickListener(this);
		pay_delete.setOnClickListener(this);
		edt_memo.setOnClickListener(this);
		pay_kubun_info.setOnClickListener(this);
		pay_info.setOnClickListener(this);
		fare_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// DRAWING is set on every tap, before the switch, ahead of any screen change below.
		AppData.DRAWING = true;
		switch (v.getId()){
			case R.id.edit_family:
				Intent intent = new Intent(TsuinRecordActivity.this , FamilySwitchRecordActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("FAMILY", family);
				startActivityForResult(intent, INTENT_FAMILY);
				break;

			case R.id.edit_date:
				showDatePickerDialog();
				break;

			case R.id.left:
				clickArrow(true);
				break;
			case R.id.right:
				clickArrow(false);
				break;

			case R.id.delete_button:
				deleteDB();
				break;

			case R.id.edit_hospital:
				// The hospital dialog reads the tag as the preselected index, so the first time it
				// gets 0.
				if(edt_hospital.getTag() == null) {
					edt_hospital.setTag(0);
				}
				hospitalListDialog();
				break;

			case R.id.pic_regist:
				// From Android 6.0 (M) the photo menu waits for the storage permission check;
				// older versions open it directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Buttonをタップ時
					checkPermission(REQUEST_WRITE_PERMISSION);
				} else {
					pictureDialog(PAY_PIC);
				}
				break;
			case R.id.pic_delete:
				// The tag is non-null only while a photo is attached; the display methods and
				// checkPermission set it and deletePictureDialog clears it.
				if(pay_pic.getTag() !=null){
					deletePictureDialog(PAY_PIC);
				}else {
					viewDialog("写真を登録してください","削除する写真がありません。\n写真を登録してください。");
				}
				break;
			case R.id.edit_pay1:
				moneyDialog(0);
				break;
			case R.id.edit_pay2:
				moneyDialog(1);
				System.out.println(pay2);
				break;

			case R.id.memo:
				memoDialog();
				break;
			case R.id.pay_pic:
				if(pay_pic.getTag() !=null){
					picToGallery(pay_pic);
				}
				break;
			case R.id.pay_kubun_info:
				// InfoActivity picks its page from INFO_MODE: 4, 1 and 2 for the three info
				// buttons.
				Intent kubun_intent = new Intent(this , InfoActivity.class);
				kubun_intent.putExtra("INFO_MODE",4);
				startActivity(kubun_intent);
				break;
			case R.id.pay_info:
				Intent pay_intent = new Intent(this , InfoActivity.class);
				pay_intent.putExtra("INFO_MODE",1);
				startActivity(pay_intent);
				break;
			case R.id.fare_info:
				Intent fare_intent = new Intent(this , InfoActivity.class);
				fare_intent.putExtra("INFO_MODE",2);
				startActivity(fare_intent);
				break;

			default:
				break;
		}
	}
	//////////////////////////////////////////////////////////////////
	// カレンダー・日付、時間/////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////
	private void displayCalendarTime( Calendar calendar ) {

		// Copies the calendar's fields into the instance fields and writes the date text, e.g.
		// "2024年3月15日(金) 09:05". month stays zero-based here and is shown as month+1.
		year  = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day   = calendar.get(Calendar.DAY_OF_MONTH);
		week  = calendar.get(Calendar.DAY_OF_WEEK);

		hour_cal=calendar.get(Calendar.HOUR_OF_DAY);
		minute_cal =calendar.get(Calendar.MINUTE);


		String str_time = String.format( "%02d:%02d", hour_cal, minute_cal);
		edt_date.setText( year + "年" + ( month + 1) + "月" + day + "日" + "(" + ArrayDOW[ week ] + ") " + str_time );

	}

	/**
	 * 日付をDatePickerDialogで表示
	 */
	public void showDatePickerDialog() {
		// Opens on the current fields. A chosen date is stored at once, then the time picker
		// follows, and that picker rebuilds the text.
		new DatePickerDialog(TsuinRecordActivity.this ,R.style.MyDialogTheme,new DatePickerDialog.OnDateSetListener() {
			@Override
			// 日付設定時イベント
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {

				// 選択ダイアログを表示
					TsuinRecordActivity.this.year 	= year;
					TsuinRecordActivity.this.month 	= monthOfYear;
					TsuinRecordActivity.this.day 	= dayOfMonth;
					showTimePickerDialog();

			}
		}, year, month, day).show();
	}

	/**
	 * 時刻をTimePickerDlalogで変更
	 */
	public void showTimePickerDialog() {
		// A 24-hour time picker that starts at the current hour and minute. On OK it recomputes
		// the weekday for the stored date and writes the date text in the same form as
		// displayCalendarTime.
		new TimePickerDialog(TsuinRecordActivity.this ,R.style.MyDialogTheme,new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				String str_time = String.format("%02d:%02d", hourOfDay,	minute);
				// 時分
				hour_cal	= hourOfDay;
				minute_cal	= minute;
				week = setWeek(year,month,day);
				edt_date.setText(year+ "年" + (month+1) + "月" + day + "日" + "(" + ArrayDOW[week] + ") "+ str_time );

				cal_changed_flag=true;

			}
		}, hour_cal, minute_cal, true).show();
	}

	/**
	 * month is zero-based, as Calendar expects. Returns 1 for Sunday through 7 for Saturday, an
	 * index into ArrayDOW.
	 */
	private int setWeek(int year ,int month,int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		// 曜日 日、月、火、水、木、金、土
		return calendar.get( Calendar.DAY_OF_WEEK );
	}

	/*
	 * 病院リストダイアログ
	 */
	private void hospitalListDialog(){

		// Names come from StringUtils.getHospitalname. With none, viewDialog's title check leads
		// the user to HospitalListActivity instead.
		final String[] item_list = StringUtils.getHospitalname(TsuinRecordActivity.this);
		if (item_list.length != 0){
			new AlertDialog.Builder(this ,R.style.MyDialogTheme)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("病院・薬局を選択してください")
					.setSingleChoiceItems(item_list, ((Integer) edt_hospital.getTag()).intValue(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which 番目のアイテムが選択されました
							// グローバル変数に選択された位置を記憶
							checkedHospital = which;
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ダイアログが終了した後の処理
							hospital = item_list[checkedHospital];
							edt_hospital.setText(hospital);
							edt_hospital.setTag(checkedHospital);
						}
					})
					.setNegativeButton("キャンセル",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}
					)
					.show();
		}else{
			// リストが無い場合
			viewDialog("病院・薬局情報を入力してください。","病院・薬局情報を設定画面から入力してください。");
		}
	}

	/*
	 *費用ダイアログ
	 */
	private void moneyDialog(final int id){

		// id 0 edits the paid amount (pay1, edt_pay1) and id 1 the reimbursed amount (pay2,
		// edt_pay2).
		final EditText editView = new EditText(this);
		editView.setInputType( InputType.TYPE_CLASS_NUMBER);
		// At most nine digits, so parseInt stays within int: the largest input, 999,999,999, is
		// below 2,147,483,647.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(9);
		InputFilter[] filters = new InputFilter[] {
				lengthFilter
		};

		editView.setFilters(filters);
		if (id==0) {
			dialogTitle ="支払った医療費を入力してください";
			// The field text has the form "<amount> 円", and the part before the first space
			// prefills the input: "1200 円" gives "1200", while "---" leaves the input blank.
			int space= edt_pay1.getText().toString().indexOf(" ");
			String amount = edt_pay1.getText().toString().substring(0,space);
			if(!amount.equals("---")){
				editView.setText(amount);
			}

		}
		else if(id==1) {
			dialogTitle="補てんされる金額を入力してください";
			int space= edt_pay2.getText().toString().indexOf(" ");
			String amount = edt_pay2.getText().toString().substring(0,space);
			if(!amount.equals("---")){
				editView.setText(amount);
			}

		}



		new AlertDialog.Builder(this ,R.style.MyDialogTheme)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(dialogTitle)
				.setView(editView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String money = editView.getText().toString();
						int moneyNum;
						// Empty input means not entered: the amount becomes -1 and the field shows
						// "--- 円".
						if(money.equals("")){
							money="---";
							moneyNum = -1;
						}else {
							moneyNum= Integer.parseInt(money);
						}

						if(id==0) {
							pay1 = moneyNum;
							edt_pay1.setText(money + " 円");
						}
						else if(id==1) {
							pay2 = moneyNum;
							edt_pay2.setText(money + " 円");
						}

					}
				})
				.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();


	}

	/*
	 *　写真登録ダイアログ
	 */
	private void pictureDialog(final String pic){
		// Three items: index 0 starts the camera, 1 the picker, and "キャンセル" at index 2 only closes
		// the menu.
		String[] items = {"写真を撮る","写真を選ぶ",
				"キャンセル"};

		new AlertDialog.Builder(this ,R.style.MyDialogTheme)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("写真メニュー")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch	(which){
							case 0 :	// カメラボタンが選択
								takePicture(pic);		// カメラ撮影
								break;
							case 1 :	// ギャラリーボタン選択
								useGallery(pic);		// アルバム
								break;

							default :

								break;
						}
					}
				})
				.create()
				.show();
	}
	/*
	 *　写真削除メニュー
	 */
	public void deletePictureDialog(final String pic) {

		// Only detaches the photo from the record: the image view, its tag, pay_image_path and
		// payImageUri are reset, while the picture itself stays where it is stored, as the message
		// tells the user.
		AlertDialog.Builder builder = new AlertDialog.Builder(TsuinRecordActivity.this ,R.style.MyDialogTheme);

		builder.setTitle( "写真を削除します" );
		builder.setMessage("登録されている写真を削除しますか？\n※写真データは削除されません。");

		builder.setPositiveButton( "OK",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(pic.equals(PAY_PIC)){
					pay_pic.setImageDrawable(null);
					pay_pic.setImageResource(R.drawable.picture_default);
					pay_pic.setTag(null);
					pay_image_path= "";
					payImageUri=null;
				}

			}

		});

		// ボタン2
		builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// 戻るキーで消せる
		builder.setCancelable(true);
		builder.create().show();
	}
	/*
	 * 　医療内容・医薬品名　メモ欄
	 */
	public void memoDialog(){
		//インフレータでmemodialog.xmlを読み込んでviewとして生成
		View view = LayoutInflater.from(this).inflate(R.layout.memodialog, null);

		//layout上のViewのオブジェクトを取得
		final EditText edtInput = (EditText)view.findViewById(R.id.editText1);
		// Prefilled with the current memo and limited to 100 characters; memo and the field change
		// only on OK.
		edtInput.setText(memo);
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(100);
		InputFilter[] filters = new InputFilter[] {
				lengthFilter
		};
		edtInput.setFilters(filters);

		// The dialog is created but not yet shown, so the focus listener below can reach its
		// window to force the soft keyboard open.
		final AlertDialog dialog = new AlertDialog.Builder(this ,R.style.MyDialogTheme)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("治療内容・医薬品名メモ\n100文字まで入力されます。")
				.setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						memo = edtInput.getText().toString();
						edt_memo.setText(memo);

					}
				})
				.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}
				).create();

		//エディットテキストにフォーカスがある時にキーボードを強制表示させる
		edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					//ソフトキーボードの表示
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		dialog.show();
	}
	/*
	 * 　口コミ投稿ダイアログ
	 */
	public void viewHospitalCommentDialog(){

		// Uses a counter kept in SharedPreferences. When the counter is a multiple of 5 the save
		// confirmation offers to open LornelioActivity; otherwise the plain saved dialog appears.
		// The counter then goes up by one, so counts 0, 5 and 10 show the offer and 1 to 4 do not.
		int womCount = getWomCount();
		if (womCount % 5 == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this ,R.style.MyDialogTheme);
			builder.setTitle("データを保存しました。");
			builder.setMessage("病院の口コミと受診記録を共有しませんか？");
			builder.setPositiveButton("見てみる", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					AppData.DRAWING = true;
					// The offer opens LornelioActivity with a "url" extra and closes this screen;
					// the other button returns to CalendarActivity.
					Intent intent = new Intent(TsuinRecordActivity.this , LornelioActivity.class);
					intent.putExtra("url","https://clinic-reviews.example/hospital");
					startActivity(intent);
					finish();
				}
			});
			builder.setNegativeButton("後でみる", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					AppData.DRAWING = true;
					Intent intent = new Intent( TsuinRecordActivity.this ,CalendarActivity.class);
					startActivity(intent);
				}
			});
			builder.create().show();
		}else {
			viewDialog("データを保存しました。", "通院記録を保存しました。");
		}
		// 通院記録の所得数を保存
		saveWomCount();
	}

	/**
	 * Read, add one, then commit. commit writes synchronously, so the next getWomCount sees the
	 * new value.
	 */
	private void saveWomCount(){
		int count = getWomCount();


		SharedPreferences sp = this.getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
		//データの保存（書き込み）処理
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt("wordofmonth_guide", count+1);
		editor.commit();
	}

	/**
	 * Reads "wordofmonth_guide" from "Tsuinnote", with 0 when the key is absent.
	 */
	private int getWomCount(){
		SharedPreferences sp = getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
		//データの読み取り処理
		return sp.getInt("wordofmonth_guide", 0);
	}

	/*
	 * 　共通ダイアログ
	 */
	public void viewDialog(final String title,String text){
		// The title is never displayed; it only selects what OK does. The saved and deleted titles
		// go to CalendarActivity, the hospital title opens HospitalListActivity, and any other
		// title just closes, so callers must pass those exact strings to get the navigation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this ,R.style.MyDialogTheme);
		builder.setMessage(text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				AppData.DRAWING = true;
				if(title.equals("データを保存しました。") | title.equals("データを削除しました。")) {
					Intent intent = new Intent(TsuinRecordActivity.this, CalendarActivity.class);
					startActivity(intent);
				}else if(title.equals("病院・薬局情報を入力してください。")){
					//病院・薬局一覧作成画面
					Intent intent = new Intent(getApplicationContext(), HospitalListActivity.class);
					startActivity(intent);
				}
			}
		});
		builder.create().show();

	}

	/////////////////////////////////////////////////////////
	// 写真
	////////////////////////////////////////////////////////
	private void takePicture(String pic){

		// 遷移先（カメラアプリ）が保存する画像の保存先URIを決定
		mImageUri = getPhotoUri();

		// カメラアプリ起動
		Intent intent = new Intent();
		// The camera writes the image to mImageUri, created beforehand by getPhotoUri, so
		// onActivityResult reads the picture from that field rather than from the result intent.
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 画像URIを指定し保存場所を明示的に指定
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		// DRAWING_Email makes this activity's next onStop keep DRAWING set, so on return from the
		// camera onRestart does not open the password screen.
		AppData.DRAWING = true;
		AppData.DRAWING_Email = true;
		// PUSH_FLAG records which picture the camera is for, so onRestoreInstanceState can redraw
		// it.
		if(pic.equals(PAY_PIC)) {
			startActivityForResult(intent, IMAGE_CAPTURE1);
			PUSH_FLAG = PAY_PIC;
		}
		else if(pic.equals(FARE_PIC)) {
			startActivityForResult(intent, IMAGE_CAPTURE2);
			PUSH_FLAG = FARE_PIC;
		}
	}



	/**
	 * 撮影画像の保存先URIを作成
	 *
	 */
	private Uri getPhotoUri() {
		// Names the file from the current time, e.g. "20240315_090500.jpg", and inserts a
		// MediaStore row whose DATA column points to that path under getDirPath. The content Uri
		// returned is where the camera writes.
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String title = sdf.format(date);
		String dirPath = getDirPath();
		String fileName = title + ".jpg";
		String pictureFilePath = dirPath + "/" + fileName;
		File file = new File(pictureFilePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, pictureFilePath);
		values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);
		// A fresh timestamped file normally does not exist yet, so the size is set only when a
		// file of that name is already there.
		if (file.exists()) {
			values.put(MediaStore.Images.Media.SIZE, file.length());
		}
		ContentResolver contentResolver = getContentResolver();
		return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
	}

	/**
	 * 出力ディレクトリの取得
	 */
	private String getDirPath() {
		// Returns "" when external storage or the plusr/tsuin_note folder is not writable;
		// getPhotoUri then builds a path that starts at "/".
		String dirPath = "";
		File imageDir = null;
		File extStorageDir = Environment.getExternalStorageDirectory();
		if (extStorageDir.canWrite()) {
			imageDir = new File(extStorageDir.getPath() + "/plusr/tsuin_note");
		}
		if (imageDir != null) {
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			if (imageDir.canWrite()) {
				dirPath = imageDir.getPath();
			}
		}
		return dirPath;
	}

	// 写真選択後残す
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the picture Uris and PUSH_FLAG, which live only in fields and would be lost if the
		// system recreated the activity while the camera or picker is open.
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_IMAGE_URI, mImageUri);
		outState.putParcelable(PAY_IMAGE_URI, payImageUri);
		outState.putParcelable(FARE_IMAGE_URI, fareImageUri);
		outState.putString("PUSH_FLAG", PUSH_FLAG);
		Logger.trace("SaveInstanceState");
		Logger.trace("KEY:"+ mImageUri+"\n" + "PAY:"+ payImageUri+"\n" + "FARE:"+ fareImageUri+"\n" + "PUSH_FLAG:" +
				""+ PUSH_FLAG);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.trace("RestoreInstanceState");
		mImageUri = savedInstanceState.get(KEY_IMAGE_URI) != null ? (Uri) savedInstanceState.get(KEY_IMAGE_URI)
				: null;
		payImageUri = savedInstanceState.get(PAY_IMAGE_URI)!=null?(Uri)savedInstanceState.get(PAY_IMAGE_URI)
				: null;
		fareImageUri = savedInstanceState.get(FARE_IMAGE_URI)!=null?(Uri)savedInstanceState.get(FARE_IMAGE_URI)
				: null;
		PUSH_FLAG = savedInstanceState.getString("PUSH_FLAG");
		Logger.trace("KEY:"+ mImageUri+"\n" + "PAY:"+ payImageUri+"\n" + "FARE:"+ fareImageUri+"\n" + "PUSH_FLAG:" +
				""+ PUSH_FLAG);

		// Redraws the picture whose capture was in progress from mImageUri, then the other picture
		// from its own saved Uri when one is present.
		if(PUSH_FLAG == PAY_PIC){
			setImageViewCamera(PAY_PIC,mImageUri);
			if(fareImageUri!=null){
				setImageViewCamera(FARE_PIC,fareImageUri);
			}
		}else if(PUSH_FLAG == FARE_PIC){
			setImageViewCamera(FARE_PIC,mImageUri);
			if(payImageUri!=null){
				setImageViewCamera(PAY_PIC,payImageUri);
			}
		}
	}




	/**
	 *
	 * 画像表示
	 *
	 *
	 */
	private void setImageView(String pic) {
		// Shows the picture at mImageUri at a small size. image becomes the Uri's string form,
		// since getPath(this, uri) returns just that.
		image = getPath(this, mImageUri);
		Logger.trace("uri1"+mImageUri);
		Logger.trace("string1" + image);

		Bitmap bitmap = null;
		try {
			// 画像ファイル名をImageViewオブジェクトにより画像表示する

			// 画像サイズを取得
			ContentResolver cr = getContentResolver();
			InputStream in = cr.openInputStream(mImageUri);

			// Reads the stream twice: the first pass reads only the dimensions, and the second
			// decodes with a sample size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// サイズを縮小して出力する
			in = cr.openInputStream(mImageUri);
			// The sample size aims at about 320x240 and is at least 1: a 4000x3000 photo gives
			// max(13, 13) = 13, and a 300x200 one gives max(1, 1) = 1.
			options.inSampleSize = Math.max(options.outWidth/320+1, options.outHeight/240+1);
			options.inJustDecodeBounds = false;
			Bitmap resizeimg = BitmapFactory.decodeStream(in, null, options);

			// 画像の向き（回転）角度を取得
			int rotate_deg = GetImageOrientation(mImageUri);
			// 上記取得した角度で画像を回転する
			Matrix  matrix  = new Matrix();
			// The EXIF orientation rotates the decoded bitmap upright.
			matrix.postRotate(rotate_deg);

			bitmap = Bitmap.createBitmap(resizeimg, 0, 0, resizeimg.getWidth(),
					resizeimg.getHeight(), matrix, true);


			in.close();
		}catch(Exception e) {
			Logger.trace("exception");
		}

		Logger.trace("path:"+getPath(mImageUri)+"mImageUri+"+mImageUri);

		ImageView imageView = null;
		// Only PAY_PIC is tied to a view here. The tag, pay_image_path and payImageUri all take
		// the Uri string, so deleting, saving and viewing use the same value.
		if(pic.equals(PAY_PIC)){
			imageView = (ImageView) findViewById(R.id.pay_pic);
			pay_pic.setTag(mImageUri.toString());
			pay_image_path=mImageUri.toString();
			payImageUri = mImageUri;
		}

		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pic.equals(PAY_PIC)) {
					if(pay_pic.getTag() !=null){
						picToGallery(pay_pic);
					}
				}
			}
		});
	}

	/**
	 *
	 * 画像表示
	 *
	 *
	 */
	private void setImageView(String image,String pic) {
		// Used for a Uri string already stored with the record. It becomes mImageUri and goes
		// through the same two-pass decode and rotation as the one-argument version.
		Uri uri =Uri.parse(image);
		mImageUri = uri;
		Logger.trace("string2"+image);
		Logger.trace("uri2" + uri);

		if (mImageUri!=null){
			Bitmap bitmap = null;
			try {

				// 画像ファイル名をImageViewオブジェクトにより画像表示する

				// 画像サイズを取得
				ContentResolver cr = getContentResolver();
				InputStream in = cr.openInputStream(uri);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();

				// サイズを縮小して出力する
				in = cr.openInputStream(mImageUri);
				options.inSampleSize = Math.max(options.outWidth / 320 + 1, options.outHeight / 240 + 1);
				options.inJustDecodeBounds = false;
				Bitmap resizeimg = BitmapFactory.decodeStream(in, null, options);

				// 画像の向き（回転）角度を取得
				int rotate_deg = GetImageOrientation(uri);
				// 上記取得した角度で画像を回転する
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate_deg);

				bitmap = Bitmap.createBitmap(resizeimg, 0, 0, resizeimg.getWidth(),
						resizeimg.getHeight(), matrix, true);


				in.close();
			} catch (Exception e) {
				Logger.trace("exception");
				Logger.trace(e.getMessage());
			}

			ImageView imageView = null;
			if (pic.equals(PAY_PIC)) {
				imageView = (ImageView) findViewById(R.id.pay_pic);
				pay_pic.setTag(image);
				pay_image_path = image;
				payImageUri =mImageUri;
			}

			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pic.equals(PAY_PIC)) {
						if (pay_pic.getTag() != null ) {
							picToGallery(pay_pic);
						}
					}
				}
			});
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("非対応機種です。");
			builder.setMessage("大変申し訳ありません。\n今お使いの機種ではギャラリーから選択が非対応となっております。");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
			builder.create().show();
		}
	}
	/**
	 *
	 * 画像表示
	 *
	 *
	 */
	private void setImageViewCamera(String pic,Uri imageUri) {

		// The same decode for an explicit Uri, used when restoring state. It updates the tag and
		// pay_image_path but leaves payImageUri unchanged.
		Bitmap bitmap = null;
		try {
			// 画像ファイル名をImageViewオブジェクトにより画像表示する

			// 画像サイズを取得
			ContentResolver cr = getContentResolver();
			InputStream in = cr.openInputStream(imageUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// サイズを縮小して出力する
			in = cr.openInputStream(imageUri);
			options.inSampleSize = Math.max(options.outWidth/320+1, options.outHeight/240+1);
			options.inJustDecodeBounds = false;
			Bitmap resizeimg = BitmapFactory.decodeStream(in, null, options);

			// 画像の向き（回転）角度を取得
			int rotate_deg = GetImageOrientation(imageUri);
			// 上記取得した角度で画像を回転する
			Matrix  matrix  = new Matrix();
			matrix.postRotate(rotate_deg);

			bitmap = Bitmap.createBitmap(resizeimg, 0, 0, resizeimg.getWidth(),
					resizeimg.getHeight(), matrix, true);

			in.close();
		}catch(Exception e) {
			Logger.trace("exception");
		}

		ImageView imageView = null;
		if(pic.equals(PAY_PIC)){
			imageView = (ImageView) findViewById(R.id.pay_pic);
			pay_pic.setTag(imageUri.toString());
			pay_image_path=imageUri.toString();
		}

		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(pic.equals(PAY_PIC)) {
					if (pay_pic.getTag() != null &&  pic.equals(PAY_PIC)) {
						picToGallery(pay_pic);
					}
				}
			}
		});
	}


	// 撮影した画像の回転角度の取得

	private int GetImageOrientation(Uri imageUri) {
		// Finds a file path for the Uri, then reads that file's EXIF orientation. 90, 180 and 270
		// map to those degrees; any other value, or a file that cannot be read, gives 0.
		String[] imageColumns = { MediaStore.Images.Media.DATA };
		Cursor imageCursor = getContentResolver().query( imageUri,
				imageColumns, null, null, null );
		imageCursor.moveToFirst();

		String imagePath = imageCursor.getString(0);
		imageCursor.close();

		// パスが取得できない場合はドキュメントIDから検索する
		if( imagePath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			String wholeID = DocumentsContract.getDocumentId( imageUri );
			String id = wholeID.split( ":" )[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor imgCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					column, sel, new String[]{ id }, null );
			int columnIndex = imgCursor.getColumnIndex( column[0] );
			if( imgCursor.moveToFirst() ) {
				imagePath = imgCursor.getString( columnIndex );
			}
			imgCursor.close();
		}

		ExifInterface exif_reader = null;
		try {
			exif_reader = new ExifInterface(imagePath);
		} catch( IOException e) {
			e.printStackTrace();
		}
		int rotate_deg = 0;
		switch( exif_reader == null ? ExifInterface.ORIENTATION_NORMAL : exif_reader.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ) ) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate_deg = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate_deg = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate_deg = 270;
				break;
		}
		return rotate_deg;
	}


	///////////////////////////////////////////////////////////////
    //　写真選択（アルバムから）
	//////////////////////////////////////////////////////////////
	private void useGallery(String pic) {
		// Before KitKat, ACTION_PICK is used. Later versions use ACTION_OPEN_DOCUMENT, which
		// returns a document Uri whose read permission onActivityResult can persist.
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		intent.setType("image/*");
		AppData.DRAWING = true;
		AppData.DRAWING_Email = true;
		// Separate request codes keep pay and fare pictures apart; onActivityResult handles
		// INTENT_GALLERY_PAY.
		if(pic.equals(PAY_PIC)) {
			startActivityForResult(intent, INTENT_GALLERY_PAY);
		}
		else if(pic.equals(FARE_PIC)) {
			startActivityForResult(intent, INTENT_GALLERY_FARE);
		}
	}
	//getPathに渡すUriは選択したファイルのUri
	public String getPath(Uri uri) {
		// Looks up the file path in the DATA column through managedQuery. In this activity the
		// result goes only into trace logs.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Returns the Uri's string form; context is not used.
	 */
	public static String getPath(final Context context, final Uri uri){
		return uri.toString();
	}
	// アップや縮小（サイズ変更）
	private Bitmap resizeBitmap(String image) {
		// The sample size is the larger ratio of image size to display size: a 4000x3000 picture
		// on a 1080x1920 display gives max(3, 1) = 3. An image smaller than the display gives 0,
		// which the decoder treats as 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		Display display = ((WindowManager)getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, options);
		options.inSampleSize = Math.max(options.outWidth/display.getWidth(),
				options.outHeight/display.getHeight());
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(image, options);
	}

	// アクティビティの画面から戻った段階で呼ばれる  撮影の画像（Uri）は引数のintentに設定されている
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent intent) {

		// Only RESULT_OK results are handled, so a cancelled picker or screen changes nothing.
		super.onActivityResult(requestCode, resultCode, intent);
		System.out.println("onActivityResult");
		AppData.DRAWING = true;
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case INTENT_FAMILY:
					// The family screen returns the chosen family code under "FAMILY", and the
					// field shows its display name.
					Bundle bundle = intent.getExtras();
					family = bundle.getString("FAMILY");
					family_str = StringUtils.toDBName(family, this);
					edt_family.setText(family_str);
					break;
				//写真選択
				case INTENT_GALLERY_PAY:

					// ギャラリで選択された画像のUriを取得
					mImageUri = intent.getData();

					// ギャラリで選択された画像のURIを取得できない端末の場合
					if (mImageUri == null) {
						String action = intent.getAction();

						// ギャラリーのURIスキームであるcontent://を検出して、URIを取り出す
						if (action != null && action.indexOf("content://") > -1) {
							mImageUri = Uri.parse(action);
						}
					}
					if (mImageUri != null) {
						// On KitKat and later the read grant is made persistent, so the stored Uri
						// string can be opened again when the record is reopened later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							final int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);

							getContentResolver().takePersistableUriPermission(intent.getData(), takeFlags);
						}
						Logger.trace("imageUri" + mImageUri);
						setImageView(PAY_PIC);
						pay_pic.setTag(mImageUri.toString());
						pay_image_path = String.valueOf(mImageUri);
						Logger.trace("imagePath" + getPath(mImageUri));
					}
					break;
				case REQUEST_TRANS:
					Bundle tripResult = intent.getExtras();

					System.out.println("ID "+tripResult.getInt(INTENT_T_ID));

					// Removes the edited trip by its number, then adds the returned trip under the
					// same number unless its fare is -1. setTransList renumbers the remaining
					// trips from 1 in sorted order. For the add row the number is new, so nothing
					// is removed.
					Iterator<ModelTransData> it = setList.iterator();
					while (it.hasNext()) {
						ModelTransData r = it.next();
						if(r.getId() == tripResult.getInt(INTENT_T_ID)){
							it.remove();
						}
					}
					if (tripResult.getInt(INTENT_T_FARE)!=-1){
						ModelTransData trip = new ModelTransData(tripResult.getInt(INTENT_T_ID),MODE,tripResult.getInt(INTENT_T_FARE),tripResult.getInt(INTENT_T_TRANS),tripResult.getString(INTENT_T_START),tripResult.getString(INTENT_T_FINISH),tripResult.getString(INTENT_T_IMAGEPATH));
						setList.add(trip);
					}
					setTransList();

					break;
				// The camera reply carries no Uri here; the picture is read from mImageUri, chosen
				// in takePicture.
				case IMAGE_CAPTURE1:
					setImageView(PAY_PIC);
					pay_pic.setTag(mImageUri.toString());
					pay_image_path =String.valueOf(mImageUri);
					break;

				case INTENT_ROUTE:
					// 移動元の画面から取得した値を格納
					Bundle routeExtras =intent.getExtras();
			        root_start =routeExtras.getString("root_start");
			        root_finish =routeExtras.getString("root_finish");
					break;
			}
		}
	}

	/*
	 * 写真を選択
	 */
	private void picToGallery(ImageView view){
		// Opens the picture whose Uri string is the view's tag in an image viewer with a read
		// grant. Both DRAWING flags are set so returning does not trigger the password screen.
		Uri uri =Uri.parse((String)view.getTag());
		if (uri!=null){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,"image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			AppData.DRAWING = true;
			AppData.DRAWING_Email = true;
			startActivity(intent);
		}
	}
	/*
	 * dpに変換
	 */
	private int dp(float value){
		// Converts dp to pixels; at density 2.0, dp(48) is 96 px.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/* ----------------------------------------------------------
	 *  [Function]  起動中はMain以外はロック　(DRAWING)
	 * ---------------------------------------------------------- */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back sets DRAWING before this screen is left, so the screen returned to finds it set;
		// every key then goes through the normal dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			AppData.DRAWING = true;
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * If DRAWING is false after a stop, no screen change set it, so the password screen is opened.
	 * The flag is then reset for the next time.
	 */
	@Override
	protected void onRestart() {
		// パスワード入力画面	一度動作が停止したら実行
		super.onRestart();
		System.out.println("onRestart");
		if (AppData.DRAWING == false){
			System.out.println("パスワード画面へ");
			Intent intent = new Intent(this , SettingPasswordActivity.class);
			startActivity(intent);
		}
		AppData.DRAWING = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * A stop flagged by DRAWING_Email consumes that flag and keeps DRAWING. Any other stop clears
	 * DRAWING, so onRestart asks for the password unless something sets the flag again first.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
		if(AppData.DRAWING_Email){
			AppData.DRAWING_Email = false;
		}else{
			AppData.DRAWING = false;
		}
	}

	//Android M以上は、マニフェストへの記述のほかにダイアログで許可を貰う
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void  checkPermission(int requestCode) {
		// 許可されていないかをチェック ✳️
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// 許可されていなければ、許可ダイアログを出して貰う ✳️RequestCodeは独自に定義したInt型の数
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
		} else if(requestCode== REQUEST_READ_PERMISSION){
			// Both request codes check the storage-write permission. When it is already held, READ
			// shows the saved receipt photo from pay_image_path and any other code opens the photo
			// menu; otherwise the request's result is handled in onRequestPermissionsResult the
			// same way.
			pay_pic.setTag(pay_image_path);
			setImageView(pay_image_path,PAY_PIC);
		}else {
			pictureDialog(PAY_PIC);
		}
	}

	//パーミッションの許諾時に呼び出される  ✳️第2引数はパーミッション名
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Other request codes are ignored, and an empty result, as from an interrupted request,
		// does nothing. When the permission is granted the same follow-up as in checkPermission
		// runs; otherwise a toast reports the refusal.
		if (requestCode != REQUEST_WRITE_PERMISSION && requestCode != REQUEST_READ_PERMISSION) {
			return;
		}
		if (grantResults.length <= 0) {
			return;
		}
		boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (isGranted) {
			if(requestCode == REQUEST_READ_PERMISSION){
				pay_pic.setTag(pay_image_path);
				setImageView(pay_image_path,PAY_PIC);
			}else {
				pictureDialog(PAY_PIC);
			}

		} else {
			Toast.makeText(this,getString(R.string.permission_error_storage),Toast.LENGTH_LONG).show();
		}
	}

}
