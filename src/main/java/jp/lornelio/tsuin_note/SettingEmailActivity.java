/*
 * Builds a CSV report of hospital-visit records for a chosen year, or one month of it, and hands
 * it to a mail app as an attachment. The period is kept in shared preferences as display strings.
 * setReportTerm parses those strings into report_y and report_m, and getDBdata loads the matching
 * records of the family members switched on into recordlist and into graph, a grid of strings with
 * one row per field and one column per record. The send button runs getDBdata again and asks for a
 * character set. csvMakeProc then writes either the grid (csvMake) or an e-tax style listing
 * (csvMake_etax), and sendEmail shares the file through a FileProvider. The shared flags
 * AppData.DRAWING and DRAWING_Email decide in onRestart whether the password screen is shown.
 */
package jp.lornelio.tsuin_note;

import Model.ModelTableFamily;
import Model.ModelTableHospital;
import Model.ModelTableRecord;
import Model.ModelTransData;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;
import core.Logger;
import core.StringUtils;
import core.TableFamilyDao;
import core.TableHospitalDao;
import core.TransDataDAO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import util.CommonUtil;

/**
 * Implements OnClickListener so the three tab buttons and both period fields are handled by the
 * one onClick below.
 */
public class SettingEmailActivity extends Activity implements OnClickListener,AppConst
{
	/**
	 * Year and month parsed from the stored period; report_m 0 means the whole year.
	 */
	int report_y,report_m;
	/**
	 * The stored period text exactly as shown, reused in the mail subject and body.
	 */
	String csv_year,csv_month;
	EditText edit_start,edit_finish;
	String[] content;
	/**
	 * Records of the period kept for the chosen family members, in date order; column j of graph
	 * is built from entry j.
	 */
	private List<ModelTableRecord> recordlist;
	private List<ModelTableHospital> hospitallist;
	private List<ModelTableFamily> familylist;
	SharedPreferences pref;
	SharedPreferences.Editor prefEditor;
	String[][] graph;					//CSVで出力する変数
	String[] report_year;
	/**
	 * Toggle state per family member from StringUtils.getSwitchFamily, tested through
	 * getSwitchBoolean to decide which records are kept.
	 */
	int[] switch_family;
	int sw_count;						//トグル設定に応じたレコード数
	private final int REQUEST_PERMISSION = 1000;
	/**
	 * Quote character that escapeString doubles inside quoted CSV fields.
	 */
	private static final char ESCAPE_CHAR = '\"';
	TransDataDAO dao;
	/**
	 * One e-tax transit line: the date, six quoted text fields and a quoted amount grouped with
	 * commas, so 12345 prints as "12,345"; FORMAT_TRANS_DATA_2 leaves that amount column empty.
	 */
	private final String FORMAT_TRANS_DATA_1 = "%d/%02d/%02d,\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%,d\",\n";
	private final String FORMAT_TRANS_DATA_2 = "%d/%02d/%02d,\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",,\n";

	/**
	 * Row count of the last query: all records after getYeardata, but only the kept ones after
	 * getDBdata; onClick reads it to tell whether any data exists.
	 */
	int rowcount = 0;
	//CSV準備用
	String graph_id="0";
	/**
	 * Scratch values shared by the methods below; graph_family is overwritten by each cursor pass
	 * and by each setCur_report call.
	 */
	String graph_date="";
	String graph_family="";
	String graph_hospital="";
	int graph_pay1;
	int graph_pay2;
	String graph_receipt1="なし";
	int graph_fare;
	String graph_trans="";
	String graph_root="";
	String graph_receipt2="なし";
	String graph_memo="";
	int TransCount_report=0;	//指定期間内のレコードあたりの交通記録の最大数

	//GA
	public static final String KEY_INTENT_EMAIL = "KEY_INTENT_EMAIL";
	/**
	 * Values of the KEY_INTENT_EMAIL extra that tell sendGA which screen opened this one.
	 */
	public static final int INTENT_EMAIL_1 = 10001;
	public static final int INTENT_EMAIL_2 = 10002; //月選択メニュー
	public static final int INTENT_EMAIL_3 = 10003; //設定メニュー

	private RadioGroup mRdgReportId;
	/**
	 * Report kinds returned by getReportId; csvMakeProc writes the grid for GENERIC and the e-tax
	 * listing for any other value.
	 */
	private static int REPORT_ID_GENERIC = 1;
	private static int REPORT_ID_ETAX = 2;

	//ファイル保存
	final String FILE_NAME="tsuin_note.csv";
	/**
	 * Storage state is read once, when the activity object is created, not when the file is
	 * written.
	 */
	String status = Environment.getExternalStorageState();

	Calendar calendar = Calendar.getInstance();						//Calendarオブジェクト生成
	/**
	 * Current year, used as the period year when none is stored.
	 */
	int year = calendar.get(Calendar.YEAR);						//今年の年をセット
	/* 上タブ*/
	ImageButton tab_cal;
	ImageButton tab_repo;
	ImageButton tab_set;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_email);

		// Order matters: findViews must bind edit_start, edit_finish and mRdgReportId before
		// getDBdata, because its setReportTerm call writes into those fields.
		IncludeTopBar();
		IncludeBottomBar();
		findViews();
		getDBdata();						//DBからデータ取得
		setReportTerm();
		PRAnalytics.getInstance().log(getString(R.string.analytics_setting_email));
	}
	/**
	 * Inflates the top bar into include_layout; the left button leaves the screen and the right
	 * one starts the send flow.
	 */
	private void IncludeTopBar() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.include_layout);	//レイアウトを指定
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout inc = (LinearLayout)inflater.inflate(R.layout.include_upbar_buttons_mail, null);
		TextView titleView = (TextView)inc.findViewById(R.id.TextCENTER);
		titleView.setText("レポート期間設定");	//トップに表示するテキストを変更

		Button btn = (Button)inc.findViewById(R.id.ButtonLEFT);
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks the exit as in-app, so onRestart does not show the password screen.
				AppData.DRAWING=true;
				finish();							//このActivityを切り離す
			}
		});
		btn = (Button)inc.findViewById(R.id.ButtonRIGHT);
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendGA();
				// From Android 6.0 on, the storage permission is checked at run time;
				// onRequestPermissionsResult resumes the same three steps once it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//MEMO:Android 6.0以上では権限の確認が必要
					checkPermission();
				} else {
					//MEMO:Android 6.0未満はそのままCSV作成画面に遷移
					getDBdata();					//DBからデータ取得
					setReportTerm();
					formatDialog();
				}
			}
		});
		ll.addView(inc);
	}

	/**
	 * Logs the send event under a label chosen by the KEY_INTENT_EMAIL extra; a missing extra
	 * counts as INTENT_EMAIL_1, and an unknown value logs nothing.
	 */
	private void sendGA() {
		//GA
		Intent intent = getIntent();
		int gaType = intent.getIntExtra(KEY_INTENT_EMAIL, INTENT_EMAIL_1);
		switch (gaType) {
			case INTENT_EMAIL_1:
				PRAnalytics.getInstance().log("通院レポート","通院レポート_送信","");
				break;
			case INTENT_EMAIL_2: //月選択メニュー
				PRAnalytics.getInstance().log("通院レポート","通院レポート_月変更_送信","");
				break;
			case INTENT_EMAIL_3: //設定メニュー
				PRAnalytics.getInstance().log("通院レポート","設定_送信","");
				break;
		}
	}

	/**
	 * Maps the checked radio button to a report kind; anything other than rdbReport2, including no
	 * selection, gives REPORT_ID_GENERIC.
	 */
	private int getReportId()
	{
		int reportId = REPORT_ID_GENERIC;
		int checked = mRdgReportId.getCheckedRadioButtonId();
		if (checked == R.id.rdbReport2) {
			reportId = REPORT_ID_ETAX;
		}
		return reportId;
	}
	private void IncludeBottomBar() {
		LinearLayout tab = (LinearLayout)findViewById(R.id.include_layout2);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);	//レイアウトを指定
		LinearLayout bottomBar = (LinearLayout)inflater.inflate(R.layout.include_bottom_on_setting, null);
		tab.addView(bottomBar);
	}
	protected void findViews(){
		tab_cal = (ImageButton)findViewById(R.id.tab_calendar);
		tab_repo = (ImageButton)findViewById(R.id.tab_report);
		tab_set = (ImageButton)findViewById(R.id.tab_setting);

		edit_start = (EditText)findViewById(R.id.setting_email_start);
		edit_finish = (EditText)findViewById(R.id.setting_email_finish);
		mRdgReportId = (RadioGroup)findViewById(R.id.rdgReport);

		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);

		edit_start.setOnClickListener(this);
		edit_finish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Set for every click, so the screens started below and the return from the dialogs skip
		// the password check.
		AppData.DRAWING=true;
		int id = v.getId();
		// The three tabs share one case, and an inner switch picks the screen to start.
		switch (id) {
			//上部のタブ表示
			case R.id.tab_calendar:
			case R.id.tab_report:
			case R.id.tab_setting:
				switch (v.getId()) {
					case R.id.tab_calendar:
						intent = new Intent (v.getContext(),CalendarActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
						break;
					case R.id.tab_report:
						intent = new Intent (v.getContext(),ReportActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
						break;
					case R.id.tab_setting:
						intent = new Intent (v.getContext(),SettingActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
				}
				break;
			case R.id.setting_email_start:
				// Loads every record's year before the picker opens; if rowcount stays 0, the user
				// is told to enter data instead.
				getYeardata();
				if (rowcount != 0) {
					InputListDialog(edit_start,report_year);
				} else {
					StringUtils.viewDialog(this, "データを登録してください","データが登録されていません。\nカレンダーから通院した日の記録を入力してください。");
				}
				break;
			case R.id.setting_email_finish:
				monthDialog(edit_finish);
				break;
		}
	}

	/**
	 * Reads the stored YEAR and MONTH strings, shows them in the two fields and parses the digits
	 * before 年 and 月. The parse relies on the year string keeping its 年 suffix, as both the
	 * default and InputListDialog provide. For example, "03月分" gives report_m 3, while "---月分"
	 * (also the default) gives 0, which getDBdata reads as the whole year.
	 */
	private void setReportTerm()
	{
		//記録してある値を取得
		pref = this.getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
		String set_edit_start = pref.getString("YEAR", year+"年");
		edit_start.setText(set_edit_start);
		csv_year = set_edit_start;
		int start_index = set_edit_start.indexOf("年");
		report_y = Integer.parseInt(set_edit_start.substring(0, start_index));
		String set_edit_finish = pref.getString("MONTH", "---月分");
		edit_finish.setText(set_edit_finish);
		csv_month = set_edit_finish;
		int finish_index = set_edit_finish.indexOf("月");
		if (set_edit_finish.equals("---月分")){
			report_m = 0;
		}else{
			report_m = Integer.parseInt(set_edit_finish.substring(0,finish_index));
		}
	}

	/**
	 * Fills report_year with one "<year>年" entry per record, newest first, duplicates included;
	 * column 2 is read as the year, matching date_y in setRecordList. InputListDialog removes the
	 * repeats.
	 */
	private void getYeardata(){
		//DBからデータを読み込む
		AppDatabase openHelper = AppDatabase.getInstance(this);
		SQLiteDatabase db = openHelper.getReadableDatabase();

		String query1 = "select * from "+ AppDatabase.tb_name_record+" order by date_y desc, date_m desc, date_d desc, _id desc;";
		try {
			SQLiteCursor c = (SQLiteCursor)db.rawQuery(query1, null);
			rowcount = c.getCount();	//カーソルの数からデータ数を計算
			report_year = new String[rowcount];

			if (rowcount != 0){
				//データがある場合、各レコードの年を取得
				c.moveToFirst();

				for (int i=0;i<rowcount;i++){
					String cur_y = c.getString(2);
					report_year[i] = cur_y + "年";
					c.moveToNext();
				}
			}
			c.close();
		}catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}
	}

	/**
	 * Rebuilds recordlist and graph for the stored period in four passes over one cursor. The
	 * passes collect the ids of kept records, take the largest transit count among them, count the
	 * kept rows to size graph, then copy the kept rows into recordlist. Each pass calls
	 * moveToFirst, since the one before left the cursor at the end. The grid is filled last, once
	 * TransCount_report is known, because the memo row index depends on it.
	 */
	private void getDBdata(){
		switch_family = StringUtils.getSwitchFamily(this,0);
		sw_count=0;

		//DBからデータを読み込む
		AppDatabase openHelper = AppDatabase.getInstance(this);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		dao = new TransDataDAO(db);

		// Must run before the queries are built, since they embed report_y and report_m.
		setReportTerm();
		TableHospitalDao hospitalDao = new TableHospitalDao(db);
		hospitallist = hospitalDao.list_all();
		TableFamilyDao familyDao = new TableFamilyDao(db);
		familylist = familyDao.list_all();


		final String query_1 = "select * from "+ AppDatabase.tb_name_record+" where date_y="+report_y+" order by date_y asc, date_m asc, date_d asc, _id asc;";
		final String query_2 = "select * from "+ AppDatabase.tb_name_record+" where date_y="+report_y+" AND date_m="+report_m+" order by date_y asc, date_m asc, date_d asc, _id asc;";
		String query;

		// Month 0 ("---月分") selects every record of the year; otherwise only that month is
		// selected.
		if (report_m == 0){
			query = query_1;
		}else{
			query = query_2;
		}

		try {
			SQLiteCursor c = (SQLiteCursor)db.rawQuery(query, null);
			rowcount = c.getCount();	//カーソルの数からデータ数を計算
			List<Integer> trans_ids;

			/*	TransDataテーブルに照合するレコード群*/
			trans_ids = getTransIDs(c);
			/* レポートで扱う各交通データの最大数を配列の大きさに指定*/
			TransCount_report = getCountMaxTrans(trans_ids);
			// Rows of graph are the 10 fixed fields (rows 0 to 9), then four rows per transit slot
			// from row 10, then the memo last. With TransCount_report 2 this gives 19 rows: the
			// slots use rows 10 to 17 and the memo takes row 18.
			int itemCount = ((TransCount_report * 4) + 9 + 2);	//　交通データ数×4 + 基本項目11
			c.moveToFirst();

			/* 表示対象の家族のレコード数を数える */
			for (int i=0;i<rowcount;i++){
				graph_family = c.getString(1);
				if (StringUtils.getSwitchBoolean(graph_family, switch_family)) {
					sw_count++;
				}
				c.moveToNext();
			}
			//MEMO:項目数×レコード数の二次元配列
			graph = new String[itemCount][sw_count];

			c.moveToFirst();
			if (recordlist == null) {
				recordlist = new ArrayList<ModelTableRecord>();
			} else {
				recordlist.clear();//一回掃除
			}
			// Each skipped row lowers rowcount and undoes the i step, so the loop still visits
			// every cursor row once; with 5 rows of which 2 are skipped it runs 5 times and ends
			// with rowcount 3, equal to sw_count.
			for (int i=0;i<rowcount;i++){
				graph_family = c.getString(1);							//トグル設定に応じて取得するかどうかが分かれる
				if (StringUtils.getSwitchBoolean(graph_family, switch_family)){
					setRecordList(c);
				} else {
					i--;
					rowcount--;
				}
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		// Column j of graph is filled from recordlist entry j; both hold sw_count items.
		for (int j = 0; j<recordlist.size(); j++) {
			setCur_report(j,recordlist.get(j));
		}
	}

	/**
	 * Copies a select * row into a ModelTableRecord by column position, so it relies on the record
	 * table's column order 0 to 18.
	 */
	private void setRecordList(Cursor cursor) {
		ModelTableRecord record = new ModelTableRecord();
		record.set_id(cursor.getInt(0));
		record.setFamily(cursor.getString(1));
		record.setDate_y(cursor.getInt(2));
		record.setDate_m(cursor.getInt(3));
		record.setDate_d(cursor.getInt(4));
		record.setTime_h(cursor.getInt(5));
		record.setTime_m(cursor.getInt(6));
		record.setHospital(cursor.getString(7));
		record.setExpense(cursor.getInt(8));
		record.setFill(cursor.getInt(9));
		record.setImage_expense(cursor.getString(10));
		record.setMemo(cursor.getString(11));
		record.setFare(cursor.getInt(12));
		record.setTrans(cursor.getString(13));
		record.setRoot_start(cursor.getString(14));
		record.setRoot_finish(cursor.getString(15));
		record.setImage_fare(cursor.getString(16));
		record.setFlag(cursor.getInt(17));
		record.setIryouhi_kubun(cursor.getString(18));
		recordlist.add(record);
	}

	/**
	 * Writes column i of graph from one record. Dates are not padded, so month 3 prints as "3".
	 * Amounts print as "1500円", and a stored -1 becomes "-". Receipt rows show あり when an image
	 * path is set and なし when it is empty. Hospital, family and memo are wrapped in quotes, with
	 * inner quotes doubled for hospital and memo.
	 */
	private void setCur_report(int i, ModelTableRecord cur_record) {
		graph[0][i] = cur_record.getDate_y()+"/"+cur_record.getDate_m()+"/"+cur_record.getDate_d();
		graph_family = cur_record.getFamily();
		graph[2][i] = "\"" + escapeString(cur_record.getHospital(), ESCAPE_CHAR) + "\"";
		graph_pay1 = cur_record.getExpense();
		graph_pay2 = cur_record.getFill();
		graph_receipt1 = cur_record.getImage_expense();
		graph_fare = cur_record.getFare();
		graph_trans = cur_record.getTrans();

		// Route row 8 shows "start～finish" only when a start is stored; an empty start gives "-"
		// even if a finish exists.
		if (!cur_record.getRoot_start().equals("")){
			graph[8][i] = cur_record.getRoot_start()+"～"+cur_record.getRoot_finish();
		} else {
			graph[8][i] = "-";
		}

		graph_receipt2 = cur_record.getImage_fare();

		String memo = escapeString(cur_record.getMemo(), ESCAPE_CHAR); //エスケープ文字
		// The memo goes to the last row, 4 × TransCount_report + 10.
		graph[TransCount_report*4+9+1][i] = "\"" + memo + "\"";

		if (!graph_family.equals("")) {
			graph_family = StringUtils.toDBName(graph_family, this);
			graph[1][i] = "\""+graph_family+"\"";
		}else {
			graph[1][i] = "";
		}
		String expenseItem = String.valueOf(graph_pay1) + "円";
		if (expenseItem.equals("-1円")) {expenseItem = "-";}
		graph[3][i] = expenseItem;
		String fillItem =  String.valueOf(graph_pay2) + "円";
		if (fillItem.equals("-1円")) {fillItem = "-";}
		graph[4][i] = fillItem;
		String fareItem =  String.valueOf(graph_fare) + "円";
		if (fareItem.equals("-1円")) {fareItem = "-";}
		graph[6][i] = fareItem;

		if (graph_receipt1.equals("")){
			graph[5][i] = "なし";
		}else{
			graph[5][i] = "あり";
		}
		if (graph_receipt2.equals("")){
			graph[9][i] = "なし";
		}else{
			graph[9][i] = "あり";
		}
		String trans = cnvTrans(graph_trans);
		graph[7][i] = trans;

		// Fills the transit slot rows that follow the fixed fields.
		setTransDataReport(i, cur_record.get_id(), TransCount_report);
	}

	/**
	 * Maps the stored transport codes "0" to "5" to their labels; any other value, such as "-1",
	 * gives "-".
	 */
	private String cnvTrans(String graph_trans) {
		String trans;
		if (graph_trans.equals("0")) {trans = "電車"; }
		else if (graph_trans.equals("1")) {trans = "バス";}
		else if (graph_trans.equals("2")) {trans = "タクシー";}
		else if (graph_trans.equals("3")) {trans = "船";}
		else if (graph_trans.equals("4")) {trans = "飛行機";}
		else if (graph_trans.equals("5")) {trans = "車";}
		else trans = "-";
		return trans;
	}

	/**
	 * Doubles every occurrence of c, so a"b becomes a""b, the CSV way to keep a quote inside a
	 * quoted field.
	 */
	private String escapeString(String in, char c) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0;i < in.length();i++) {
			char ch = in.charAt(i);
			if (ch == c) {
				buf.append(c);
			}
			buf.append(ch);
		}
		return buf.toString();
	}
	//交通履歴
	private void setTransDataReport(int i, int recordId, int transSize) {
		/*	投げ込んだIDのTransDataレコード*/
		List<ModelTransData> data = dao.getTransDataExcludeId1(recordId);
		// Slot j is filled from this record's transit entry j. Slots past the record's own entries
		// make data.get throw, and the catch writes "-" and なし so every cell of the column is set.
		for (int j = 0; j < transSize; j++) { //要素数と添字で照合し、データを記録
			try {
				data.get(j);//=> IndexOutOfBounds
				if (data.get(j).getFare() != -1) {
					// Slot j uses rows 4j+10 (fare), 4j+11 (transport), 4j+12 (route) and 4j+13
					// (receipt); with j = 1 that is rows 14 to 17.
					graph[(j * 4) + 12 - 2][i] = String.valueOf(data.get(j).getFare()) + "円";
				} else {
					graph[(j * 4) + 12 - 2][i] = "-";
				}
				if (data.get(j).getTrans() == -1) {
					graph[(j * 4) + 12 - 1][i] = "-";
				} else {
					// Here the transport code indexes TsuinRecordActivity.trans_list directly
					// instead of going through cnvTrans.
					graph[(j * 4) + 12 - 1][i] = TsuinRecordActivity.trans_list[data.get(j).getTrans()];
				}
				if (data.get(j).getStart().equals("") && data.get(j).getFinish().equals("")) {
					graph[(j * 4) + 12][i] = "-";
				} else {
					graph[(j * 4) + 12][i] = String.valueOf(data.get(j).getStart() + "～" + data.get(j).getFinish());
				}
				if (data.get(j).getImage().equals("")) {
					graph[(j * 4) + 12 + 1][i] = "なし";
				} else {
					graph[(j * 4) + 12 + 1][i] = "あり";
				}
			} catch (Exception e) {
				graph[(j * 4) + 12 - 2][i] = "-";
				graph[(j * 4) + 12 - 1][i] = "-";
				graph[(j * 4) + 12][i] = "-";
				graph[(j * 4) + 12 + 1][i] = "なし";
			}
		}
	}

	// 交通履歴の合計値
	private int sumFare(int id) {
		// Adds only the positive fares among one record's transit entries, so unset -1 values and
		// zeros leave the sum unchanged; used for the e-tax totals.
		List<ModelTransData> data = dao.getTransDataExcludeId1(id);
		int sum = 0;
		for (int i = 0; i < data.size(); i++) {
			ModelTransData mtd = data.get(i);
			if (mtd.getFare() > 0) {
				sum += mtd.getFare();
			}
		}
		return sum;
	}

	//IDの抽出
	private List<Integer> getTransIDs(Cursor c) {

		// Collects the _id of each cursor row whose family member is switched on, walking rowcount
		// rows from the first one.
		List<Integer> ids = new ArrayList<Integer>();
		c.moveToFirst();
		for (int i = 0;i<rowcount;i++) {
			graph_family = c.getString(1);
			if (StringUtils.getSwitchBoolean(graph_family, switch_family)) {
				ids.add(c.getInt(0));
			}
			c.moveToNext();
		}
		return ids;
	}
	//レシートIDから取得
	private int getCountMaxTrans(List<Integer> ids) {
		// Returns the largest countTransData over the ids, or 0 for an empty list, which sets how
		// many transit slots each record gets in graph; counts of 1, 3 and 2 give 3.
		int size = 0;
		for (int i : ids) {
			if (size < dao.countTransData(i)) {
				size = dao.countTransData(i);
			}
		}
		return size;
	}

	/**
	 * Offers the years in itemlist once each, in first-seen order, and on a pick shows the year in
	 * v and commits it as YEAR; report_y changes only on the next setReportTerm call.
	 */
	public void InputListDialog(final View v, String[] itemlist){
		ArrayList<String> years = new ArrayList<String>(Arrays.asList(itemlist));
		LinkedHashSet<String> sorted = new LinkedHashSet<String>(years); //重複割愛
		final String[] uniqueYears = new ArrayList<String>(sorted).toArray(new String[0]);

		final String title = "期間年を選択してください";
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(uniqueYears,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((EditText)v).setText(uniqueYears[which]);
				pref = getSharedPreferences("Tsuinnote",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("YEAR", uniqueYears[which]);
				edit.commit();
			}
		});
		AlertDialog dl = builder.create();
		dl.show();				//ダイアログを表示
	}
	/**
	 * Offers "---月分" for the whole year plus the twelve months; the pick is shown in v and
	 * committed as MONTH.
	 */
	public void monthDialog(final View v) {
		final String[] month_list = {"---月分","01月分","02月分","03月分","04月分","05月分","06月分","07月分","08月分","09月分","10月分","11月分","12月分"};

		final String title = "期間月を選択してください";
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(month_list,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((EditText)v).setText(month_list[which]);
				pref = getSharedPreferences("Tsuinnote",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("MONTH", month_list[which]);
				edit.commit();
			}
		});
		AlertDialog dl = builder.create();
		dl.show();				//ダイアログを表示
	}
	/**
	 * Asks for the output character set; item 0 maps to MS932 and item 1 to UTF-8, and the report
	 * kind is read from the radio group at the moment of the pick.
	 */
	public void formatDialog() {
		final String[] format_list = {"Shift_JIS(Excel向け)","UTF-8(それ以外)"};

		final String title = "出力する文字コードを選択してください";
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(format_list,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int reportId = getReportId();
				String code = "";
				if (which == 0) {
					code = "MS932";

				} else if (which == 1) {
					code = "UTF-8";
				}
				csvMakeProc(reportId, graph, recordlist, hospitallist, familylist, code);
			}
		});
		AlertDialog dl = builder.create();
		dl.show();				//メッセージダイアログを表示
	}

	/**
	 * CSVファイル作成処理
	 *
	 * @param graph
	 * @param recordlist
	 * @param hospitallist
	 * @param familylist
	 */
	private void csvMakeProc(int reportId, String[][] graph, List<ModelTableRecord> recordlist,
							 List<ModelTableHospital> hospitallist, List<ModelTableFamily> familylist, String code) {
		// An empty period shows a dialog and writes no file.
		if (recordlist.size() == 0) {
			StringUtils.viewDialog(this, "データがありません。", "この期間のデータはありません。");
		} else {
			File file = null;
			try {
				// With mounted external storage, the file goes to plusr/tsuin_note under the app's
				// documents directory on Android 10 and later, or under the storage root before
				// that; the folder is created when absent.
				if(status.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
				{
					Logger.trace("SDあり");
					String destinationDir;
					if( Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT ) {
						// Android 10以降は以下
						File saveDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
						destinationDir = saveDir.getPath();
					} else { // Android 9以前
						destinationDir = Environment.getExternalStorageDirectory().getPath();
					}
					Logger.trace(destinationDir);
					File newdir = new File(destinationDir + "/plusr/tsuin_note/");
					if (!newdir.exists()) {
						newdir.mkdirs();
					}
					String sdpath = destinationDir + "/plusr/tsuin_note/"+FILE_NAME;
					file = new File(sdpath);
					Logger.trace("newfile:"+file.toString());
					Logger.trace("sdpath:"+sdpath);
				}
				else if(status.equalsIgnoreCase(Environment.MEDIA_REMOVED))
				{
					// With storage removed, the file falls back to the app's internal files
					// directory.
					String path = getFilesDir() + "/" + FILE_NAME;
					file = new File(path);	// ※アプリ内部領域に保存
				}
				// An old report is deleted and recreated, so each run starts from an empty file.
				if(file.exists())
				{
					file.delete();
					file.createNewFile();
				}
				else if(!file.exists())
				{
					file.createNewFile();
				}
				// code is "MS932" (Shift_JIS as Windows maps it) or "UTF-8" from formatDialog and
				// sets the byte encoding of the whole file.
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false), code))) {
					// Writes only when a character set name was chosen.
					if (0 < code.length()) {
						if (reportId == REPORT_ID_GENERIC) {
							csvMake(bw, graph);
						} else {
							csvMake_etax(bw, recordlist, hospitallist, familylist);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// no file, or only part of it: nothing is mailed
				return;
			}
			// Reached only after the writer closes without an exception, so the attached file is
			// complete.
			sendEmail(file);
		}
	}

	/**
	 * csv作成（e-tax）
	 *
	 * @param bw
	 * @param recordlist
	 * @param hospitallist
	 * @param familylist
	 * @throws IOException
	 */
	private void csvMake_etax(BufferedWriter bw, List<ModelTableRecord> recordlist, List<ModelTableHospital> hospitallist, List<ModelTableFamily> familylist) throws IOException {

		// Writes the e-tax style listing: two guide lines, the totals, a header of nine columns,
		// then for each record a main line followed by its transit lines. The flag columns in etx
		// come from the first four characters of the record's iryouhi_kubun, where a '1' puts the
		// csv_text_1 text in that column.
		String[] etx = {"", "", "", ""};
		long expenseTotal = 0;
		long fareTotal = 0;
		long fillTotal = 0;
		bw.write("\n");
		bw.write(String.format(",%s\n", getString(R.string.csv_guide_1)));
		bw.write(String.format(",%s\n", getString(R.string.csv_guide_2)));
		bw.write("\n");

		//	全医療費(5)、生命保険金など(6)の集計
		for (int j = 0; j < recordlist.size(); j++) {
			// Only positive amounts are added, so an unset -1 never lowers a total. fareTotal takes
			// both the record's own fare and its extra transit fares.
			ModelTableRecord rec = recordlist.get(j);
			int fareSum = sumFare(rec.get_id());
			if (0 < rec.getExpense()) expenseTotal += rec.getExpense();
			if (0 < rec.getFare()) fareTotal += rec.getFare();
			if (0 < fareSum)  fareTotal += fareSum;
			if (0 < rec.getFill()) fillTotal += rec.getFill();
		}
		// The first total adds expenses and all fares, so an expense of 3000 with fares of 500 and
		// 200 prints "3,700"; fills are totalled on their own.
		bw.write(String.format("%s,\"%,d\"\n%s,\"%,d\"\n\n", getString(R.string.csv_sum_2), expenseTotal+fareTotal, getString(R.string.csv_sum_3), fillTotal));

		bw.write(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s\n", getString(R.string.csv_item_1), getString(R.string.csv_item_2), getString(R.string.csv_item_3)
				, getString(R.string.csv_item_4_1), getString(R.string.csv_item_4_2), getString(R.string.csv_item_4_3), getString(R.string.csv_item_4_4)
				, getString(R.string.csv_item_5), getString(R.string.csv_item_6)));
		for (int j = 0; j < recordlist.size(); j++) {
			ModelTableRecord rec = recordlist.get(j);
			int expense = 0;
			if (0 < rec.getExpense()) {
				expense = rec.getExpense();
			}
			int fill = 0;
			if (0 < rec.getFill()) {
				fill = rec.getFill();
			}
			String trans = "";
			// A null, empty or "-1" transport leaves trans empty rather than the "-" that cnvTrans
			// would give.
			if (null != rec.getTrans() && !rec.getTrans().isEmpty() && !rec.getTrans().equals("-1")) {
				trans = cnvTrans(rec.getTrans());
			}

			String km = rec.getIryouhi_kubun();
			for (int k = 0; k < km.length(); k++) {
				if (4 <= k) {
					break;
				}
				if (String.valueOf(km.charAt(k)).equals("1")) {
					etx[k] = getString(R.string.csv_text_1);
				} else {
					etx[k] = "";
				}
			}
			String rec_family_k = StringUtils.toDBName(rec.getFamily(),this);
			// Main line: the date with zero-padded month and day, the family name from toDBName,
			// the hospital, the four flags, then expense and fill, with values of zero or below
			// shown as 0.
			bw.write(String.format("%d/%02d/%02d,\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%,d\",\"%,d\"\n",rec.getDate_y(),rec.getDate_m(),rec.getDate_d(),rec_family_k,rec.getHospital(),etx[0],etx[1],etx[2],etx[3],expense,fill));

			//レセプト：交通費
			if (0 < rec.getFare()) {
				// A fare line is written only for a positive fare, or for a zero fare with a known
				// transport, in which case the amount is left blank; a negative fare writes
				// nothing.
				bw.write(String.format(FORMAT_TRANS_DATA_1,rec.getDate_y(),rec.getDate_m(),rec.getDate_d(),rec_family_k,trans,"","","",getString(R.string.csv_text_1),rec.getFare()));
			} else if (rec.getFare() == 0 && !trans.isEmpty()) {
				bw.write(String.format(FORMAT_TRANS_DATA_2,rec.getDate_y(),rec.getDate_m(),rec.getDate_d(),rec_family_k,trans,"","","",getString(R.string.csv_text_1)));
			}

			//レセプト：交通費(複数)
			List<ModelTransData> trs = dao.getTransDataExcludeId1(rec.get_id());
			// Each extra transit entry follows the same rule as the record's own fare.
			for (int p = 0; p < trs.size(); p++) {
				ModelTransData trans_data = trs.get(p);
				String trs_trans = ""; //交通手段
				// Negative transport codes leave the transport column empty.
				if (0 <= trans_data.getTrans()) {
					trs_trans = cnvTrans(String.valueOf(trans_data.getTrans()));
				}
				if (0 < trans_data.getFare()) {
					bw.write(String.format(FORMAT_TRANS_DATA_1,rec.getDate_y(),rec.getDate_m(),rec.getDate_d(),rec_family_k,trs_trans,"","","",getString(R.string.csv_text_1),trans_data.getFare()));
				} else if (trans_data.getFare() == 0 && !trs_trans.isEmpty()) {
					bw.write(String.format(FORMAT_TRANS_DATA_2,rec.getDate_y(),rec.getDate_m(),rec.getDate_d(),rec_family_k,trs_trans,"","","",getString(R.string.csv_text_1)));
				}
			}
		}

	}

	/**
	 * CSV作成
	 *
	 * @param bw BufferedWriter
	 * @param graph String[][]
	 */
	public void csvMake(BufferedWriter bw, String[][] graph) throws IOException {
		// Writes graph with one CSV line per field: each line starts with the field's title,
		// followed by that field for every record in order. Titles come from report_topic, plus
		// four per transit slot and a final memo title. Row i of graph is written under title i,
		// so the title count must match the rows built in getDBdata.
		List<String> items = new ArrayList<String>();
		String titles[] = getResources().getStringArray(R.array.report_topic);
		for (String val : titles) {
			items.add(val);
		}
		for (int i = 0; i < TransCount_report; i++) { //交通費表示数だけ追加
			items.add("交通費"+(i+2));
			items.add("交通手段");
			items.add("交通ルート");
			items.add("交通費領収書");
		}
		items.add("メモ");

		for (int i = 0; i < items.size(); i++) {
			bw.write(items.get(i));
			bw.write(',');
			// Records are separated by commas with no trailing comma; with no records, only the
			// title and one comma are written.
			for (int j = 0; j < graph[i].length; j++) {
				bw.write(graph[i][j]);
				if (j != graph[i].length - 1) {
					bw.write(',');
				}
			}
			bw.write('\n');
		}
	}

	/**
	 * Copies the report to the cache directory and shares it with an ACTION_SEND mail intent
	 * through FileProvider; the subject and body carry the period, read again by setReportTerm.
	 */
	public void sendEmail( final File file)
	{
		// 期間年月の値を読み出す
		setReportTerm();

		// Fileオブジェクトにcsvファイルのパスを指定
		File attachmentFile = new File(CommonUtil.getCacheDirPath(this), FILE_NAME);
		try { // 送信用ディレクトリへファイルコピー
			// A failed copy shows a toast and stops before any intent is sent.
			CommonUtil.copy(file, attachmentFile);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "レポートを送信できませんでした", Toast.LENGTH_LONG).show();
			return; // ファイルコピー失敗した場合は処理終了
		}

		// Providerで共有
		Uri uri = FileProvider.getUriForFile(this, "jp.lornelio.tsuin_note.fileprovider", attachmentFile);

		// インテントを作成し、送信（CSVファイル添付、件名、本文は予め入力されているが変更可）
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, "to@example.jp");
		intent.putExtra(Intent.EXTRA_SUBJECT, "通院ノート app _ "+csv_year+""+csv_month);
		intent.putExtra(Intent.EXTRA_TEXT, "通院レポートを通知します。"+"\n"+"\n・期間"+"\n"+csv_year+csv_month);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// DRAWING_Email makes the next onStop keep DRAWING set, so coming back from the mail app
		// skips the password screen.
		AppData.DRAWING=true;
		AppData.DRAWING_Email=true;
		startActivity(intent);
		Logger.trace(Uri.fromFile(attachmentFile).toString());
	}
	@Override
	// 戻るキー押下時は画面遷移フラグを立てる
	public boolean dispatchKeyEvent(KeyEvent event){

		// Back marks the exit as in-app; both paths pass the event on unchanged.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK ){
			AppData.DRAWING=true;
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	// onRestart 呼び出し
	protected void onRestart(){
		super.onRestart();
		System.out.println("onRestart");
		// Only returns not flagged as in-app show the password screen; the flag is cleared either
		// way.
		if (!AppData.DRAWING) {
			System.out.println("パスワード画面へ");
			Intent intent = new Intent(this,SettingPasswordActivity.class);
			startActivity(intent);
		}
		AppData.DRAWING=false;
	}

	protected void onStart(){
		super.onStart();
	}

	protected void onStop(){
		super.onStop();
		// The mail flag is used up by one stop; otherwise DRAWING is cleared, so a later return
		// asks for the password.
		if(AppData.DRAWING_Email )
		{
			AppData.DRAWING_Email=false;
		}
		else
		{
			AppData.DRAWING=false;
		}
	}

	/**
	 * With write permission already granted, this reloads the data and opens the character-set
	 * dialog at once; otherwise it requests the permission and onRequestPermissionsResult
	 * continues.
	 */
	public void checkPermission() {
		// Android 6.0 対応　パーミッションチェック
		if (  ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) { // 既に許可している場合
			getDBdata();					//DBからデータ取得
			setReportTerm();
			formatDialog();
		}
		else { // 許可されていない時
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION); // パーミッションの許可を求める
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// [permission]
			// 退避されていた処理を実行
			case REQUEST_PERMISSION: {
				// An empty result array, as after a cancelled request, does nothing.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
						// 許可を得られた
						// ファイル出力する処理
						getDBdata();					//DBからデータ取得
						setReportTerm();
						formatDialog();
					} else {
						Toast.makeText(this, getString(R.string.permission_error_storage), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
