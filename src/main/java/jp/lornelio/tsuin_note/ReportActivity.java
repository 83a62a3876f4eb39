/*
 * Shows the hospital-visit report for one year, or one month of it, as a grid: the row labels are
 * in one table and the record values are in a second table beside them. onCreate inflates the
 * bars, finds the views and calls makeTable. makeTable reads the chosen period from
 * SharedPreferences, queries the record table, keeps only records whose family passes the switch
 * list, and fills the field-by-record array graph plus the yen total. Extra transport entries from
 * TransDataDAO add four rows per slot. AppData.DRAWING is shared with onRestart and onStop so that
 * returning from outside the app opens the password screen, while in-app moves do not.
 */
package jp.lornelio.tsuin_note;

import Model.ModelTransData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;
import core.StringUtils;
import core.TransDataDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportActivity extends Activity implements OnClickListener, AppConst {
    /** 変数宣言 **/
	ImageButton tab_cal,tab_repo,tab_set;
	
	EditText report_term;
	TextView total_money;
	/**
	 * report_month is 0 when the whole year is selected; this drops the month condition from the
	 * query.
	 */
	int report_year=0,report_month=0,switch_family[],delete_family[];
	TextView no_data;
	ScrollView graph_scroll;
	
	/**
	 * graph is indexed [field row][record column]. Row 0 holds record ids that are never drawn,
	 * rows 1 to 10 hold fixed fields, then four rows per extra transport slot, and the memo is the
	 * last row.
	 */
	String[][] graph,csv;
	String csv_month="",total_str="";
	/**
	 * total is the yen sum shown at the top. rowcount ends as the number of records that pass the
	 * family filter, which is the number of columns drawn.
	 */
	int total=0,rowcount=0,sw_count;
	
	/**	定数宣言 **/
	static final int CONTEXT_MENU_EDIT_ID = 0;
	/**
	 * These are item ids for the long-press menu. The record id travels in each item's order
	 * value, not in its id.
	 */
	static final int CONTEXT_MENU_DELETE_ID = 1;
	static final int CONTEXT_MENU_BACK_ID = 2;
	
	/** 	変数データベース用宣言 **/ 
	TransDataDAO dao;
	
	String	csv_id="0", csv_date="", csv_family="", csv_hospital="",csv_receipt1="なし",
					csv_trans="", csv_root="", csv_receipt2="なし", csv_memo="";
	
	int		csv_pay1=0,csv_pay2=0,csv_fare=0;
	
	/**	変数ストレージ・ファイル名用宣言 **/ 
	final String FILE_NAME = "tsuin_note.csv"; 
	/**
	 * This state is read once, when the activity instance is constructed.
	 */
	String status = Environment.getExternalStorageState();

	// 以下、カレントデータ格納
	String	graph_id="0", graph_date="", graph_family="", graph_hospital="",graph_receipt1="なし",
					graph_trans="", graph_root="", graph_receipt2="なし", graph_memo="";
	
	/**
	 * These are scratch values for the cursor row being processed. setCur turns -1 amounts into 0
	 * before adding them to total.
	 */
	int		graph_pay1=0,graph_pay2=0,graph_fare=0;
	
	// 現在年を持つ
	Calendar calendar = Calendar.getInstance();
	/**
	 * The year is captured when the instance is constructed and is the default report year when no
	 * preference is saved.
	 */
	int year = calendar.get(Calendar.YEAR);
	
	// 交通費の個数を数える
	int TransCount = 0,TransCount_report=0;

    /** onCreate:起動時処理 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        PRAnalytics.getInstance().log("通院レポート", "通院レポート_表示", "");
        // findViews must run before makeTable, because includeData writes to total_money, no_data
        // and graph_scroll through the fields it sets.
        IncludeTopBar();
        IncludeBottomBar();
        findViews();
        makeTable();

        // アナリティクストラッキング
        PRAnalytics.getInstance().log(getString(R.string.analytics_report));
    }
    
    /**	IncludeTopBar:上バー指定 **/
    private void IncludeTopBar(){
    	//インフレータの作成
    	LayoutInflater factory = 
    			(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout include_layout = (LinearLayout)findViewById(R.id.include_layout);
    	LinearLayout child_include_layout = 
    			(LinearLayout)factory.inflate(R.layout.include_upbar_buttons_mail, null);
    	
    	TextView topbar_text = (TextView)child_include_layout.findViewById(R.id.TextCENTER);

    	topbar_text.setText("通院レポート");
    	Button menu_button = (Button)child_include_layout.findViewById(R.id.ButtonLEFT);
    	// The left button of the shared bar layout is not used on this screen.
    	menu_button.setVisibility(View.GONE);
    	Button email_button = (Button)child_include_layout.findViewById(R.id.ButtonRIGHT);
    	email_button.setOnClickListener(new OnClickListener(){
    		/** クリック時処理 **/
    		public void onClick(View v){
    			PRAnalytics.getInstance().log("通院レポート", "通院レポート_送信準備", "");
    			Intent intent = new Intent(v.getContext(), SettingEmailActivity.class);
    			intent.setAction(Intent.ACTION_VIEW);
    			// The two ways into SettingEmailActivity differ only in this extra value
    			// (INTENT_EMAIL_1 here, INTENT_EMAIL_2 from the report term).
    			intent.putExtra(SettingEmailActivity.KEY_INTENT_EMAIL, SettingEmailActivity.INTENT_EMAIL_1);
    			startActivity(intent);
    		}
    	});
    	include_layout.addView(child_include_layout);
    }
    
    /**	IncludeBottomBar **/
    private void IncludeBottomBar(){
    	// include_bottom_on_report.xml を id指定で読み込み
    	LayoutInflater factory = 
    			(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout include_layout2 = (LinearLayout)findViewById(R.id.include_layout2);
    	LinearLayout child_include_layout2 = 
    			(LinearLayout)factory.inflate(R.layout.include_bottom_on_report, null);
    	include_layout2.addView(child_include_layout2);
    }
   
    /**	findViews **/
    protected void findViews(){
        tab_cal = (ImageButton)findViewById(R.id.tab_calendar);
        tab_repo = (ImageButton)findViewById(R.id.tab_report);
        tab_set = (ImageButton)findViewById(R.id.tab_setting);
        report_term = (EditText)findViewById(R.id.reportTerm);
        total_money = (TextView)findViewById(R.id.total_money);
        graph_scroll = (ScrollView)findViewById(R.id.graph_scroll);
        no_data = (TextView)findViewById(R.id.no_data_text);
        
        // 各種オブジェクトに対するリスナをセットする
        tab_cal.setOnClickListener(this);
        tab_repo.setOnClickListener(this);
        tab_set.setOnClickListener(this);
        report_term.setOnClickListener(this);
        
    }
    
    /**	onClick **/
    public void onClick(View v){
    	// Marks this transition as in-app navigation so that the onRestart password check does not
    	// fire; onStop clears the flag again.
    	AppData.DRAWING=true;
    	switch (v.getId()){
    	case R.id.tab_calendar:
    		Intent calendarIntent = new Intent(v.getContext(), CalendarActivity.class);
    		calendarIntent.setAction(Intent.ACTION_VIEW);
    		startActivity(calendarIntent);
    		break;
    	// Tapping the report tab starts a new instance of this same screen.
    	case R.id.tab_report:
    		Intent reportIntent = new Intent(v.getContext(), ReportActivity.class);
    		reportIntent.setAction(Intent.ACTION_VIEW);
    		startActivity(reportIntent);
    		break;
    	case R.id.tab_setting:
    		Intent settingIntent = new Intent(v.getContext(), SettingActivity.class);
    		settingIntent.setAction(Intent.ACTION_VIEW);
    		startActivity(settingIntent);
    		break;
    		
    	// Tapping the period field also goes to SettingEmailActivity. The period is read back from
    	// SharedPreferences whenever this screen is rebuilt in onResume.
    	case R.id.reportTerm:
    		PRAnalytics.getInstance().log("通院レポート", "通院レポート_月変更", "");
    		Intent intent_report = new Intent(v.getContext(), SettingEmailActivity.class);
    		intent_report.setAction(Intent.ACTION_VIEW);
    		intent_report.putExtra(SettingEmailActivity.KEY_INTENT_EMAIL, SettingEmailActivity.INTENT_EMAIL_2);
    		startActivity(intent_report);
    		break;
    	}
    }
    
	/** 戻るキー押下時は画面遷移として扱う **/
    @Override
    public boolean dispatchKeyEvent(KeyEvent kEvent){
    	// The back key counts as in-app navigation, so the screen it returns to skips the password
    	// check. Both branches pass the event on.
    	if (kEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		AppData.DRAWING=true;
    		return super.dispatchKeyEvent(kEvent);
    	}
    	return super.dispatchKeyEvent(kEvent);
    }
    
	/** 再開時の処理 **/
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
		
		if (!AppData.DRAWING){ // 画面遷移ではない場合のみ パスワード画面へ遷移される
	        System.out.println("パスワード画面へ");
			Intent passwordintent = new Intent(this, SettingPasswordActivity.class);
			startActivity(passwordintent);
		}
		// The flag is reset after each check, so the next restart is judged on its own.
		AppData.DRAWING=false;
	}
    
    /**	setReportTerm : レポート対象年月を設定 **/
    private void setReportTerm(){
    	SharedPreferences prefs = getSharedPreferences("Tsuinnote", MODE_PRIVATE);
    	// The "---月分" default means no month is chosen and the whole year is reported.
    	String pref_year = prefs.getString("YEAR", year+"年");
    	String pref_month = prefs.getString("MONTH", "---月分");
    	report_term.setText( pref_year+pref_month );

		// The year is the digits before 年, and the month is the digits before 月. For example,
		// "4月分" gives indexOf("月") = 1, so substring "4" becomes 4.
		report_year = Integer.parseInt(pref_year.substring(0,pref_year.indexOf("年")));
		int split = pref_month.indexOf("月");
		csv_month = pref_month;
		if(pref_month.equals("---月分")){
			report_month = 0;
		}
		else	report_month = Integer.parseInt(pref_month.substring(0,split));
    }
    
    /** 家族ON/OFFチェック **/
    private void setSwitchFamily(){
    	switch_family = StringUtils.getSwitchFamily(this , 0);
    	delete_family = StringUtils.getSwitchFamily(this , 1);
    }

    /**	makeTable **/
    private void makeTable(){
    	TableLayout table = (TableLayout)findViewById(R.id.DataTable);
    	// The switch list must be loaded before includeData, which uses it to filter records.
    	setSwitchFamily();

    	// includeData Start
    	includeData();
    	// includeData End

    	makeContentTable();
    	
		TableRow tr = null;
		// i starts at 1, so the id row 0 is skipped, and the loop stops after row TransCount*4+11,
		// the memo row.
		for(int i=1; i < TransCount*4+12;i++){
			for(int j = 0; j < rowcount; j++){
				// j % 3 + 1 is 1 to 3 for non-negative j, so only j == 0 starts a row: each field
				// gets one TableRow holding one cell per record.
				if(j == 0 || j % 3+1 ==0){
					tr = new TableRow(this);
					int width = dp(121);
					int height = dp(52);
					tr.setLayoutParams(new TableLayout.LayoutParams(width,height));
					tr.setBackgroundColor(Color.rgb(169, 169, 169));
					table.addView(tr);
				}
				TextView text = (TextView)getLayoutInflater().inflate( R.layout.graph_textview, null);
				
				
				// データをセットする
				text.setText(graph[i][j]);

				// Date cells carry the record id as their tag. They open the record when tapped
				// and give the edit and delete menu on a long press.
				if(i == 1){
					text.setBackgroundResource(R.drawable.border_blue);
					text.setClickable(true);
					text.setOnClickListener(new ClickListener());
					text.setTag(graph[0][j]); // レコードIDをタグに設定する
					registerForContextMenu(text);
				}
				else if(i == (TransCount*4+11) ){
					text.setBackgroundResource(R.drawable.border_yellow);
					text.setTag("memo"); // メモ欄であることをタグに設定する
					text.setClickable(true);
					text.setOnClickListener(new ClickListener());
				}
				else text.setBackgroundResource(R.drawable.border);
				int width = dp(121);
				int height = dp(52);
				tr.addView(text, new TableRow.LayoutParams(width,height));
			}
		}
    }
        
    /**	includeData: データを取得し格納・加工 **/
    private void includeData(){
    	// データベースの読込
    	AppDatabase helper = AppDatabase.getInstance(ReportActivity.this);
		// The DAO shares this database handle and is used later by getCountMaxTrans and
		// setTransData.
		SQLiteDatabase db = helper.getReadableDatabase();
		dao = new TransDataDAO(db);
		
    	setReportTerm(); // レポート対象年月を設定する

		String sql_base = "select * from " + AppDatabase.tb_name_record + 
				" where date_y=" + report_year;
		String sql = sql_base + 
				" order by date_y asc, date_m asc, date_d asc, _id asc;";
	    // If a month is chosen, the same query gains a date_m condition. Without one, all months
	    // of report_year are returned.
	    if (report_month!=0)
    		sql =   sql_base + " AND date_m="+report_month + 
    				" order by date_y asc, date_m asc, date_d asc, _id asc;";
	    total = 0;

	    try{
	    	// カーソル
	    	SQLiteCursor c = (SQLiteCursor)db.rawQuery(sql, null);
		    // rowcount first holds the full cursor count; getTransIDs relies on this.
		    rowcount = c.getCount(); // データ取得
	    	// 交通費の最大個数を取得
	    	TransCount = getCountMaxTrans(getTransIDs(c));
	    	// The array is sized for all cursor rows. Columns beyond the filtered rowcount stay
	    	// null and are never drawn.
	    	graph = new String[12+TransCount*4][c.getCount()];
	    	
	    	// カーソルの先頭へ
	    	c.moveToFirst();
	    	for(int i=0;i<rowcount;i++){
	    		// 一旦グラフ用に取得しておく
	    		graph_family = c.getString(1);
	    		// Column 1 is the family value. Records whose family is switched off are skipped.
	    		if(StringUtils.getSwitchBoolean(graph_family, switch_family))
	    			setCur(i,c,TransCount);
	    		else{
	    			// Decrementing both rowcount and i reuses the same column for the next record
	    			// while the cursor still advances. For example, with 5 records and the 2nd
	    			// filtered, the cursor moves 5 times and columns 0 to 3 are filled.
	    			rowcount--;
	    			i--;
	    		}
	    		
	    		c.moveToNext();
	    	}
	    	c.close();
      		// The total is shown only after every kept record has added its amounts.
      		total_str = total+"円";
      		total_money.setText(total_str);
	    }catch(SQLException e){
	    	Log.e("ERROR", e.toString());
	    }
	    // With no matching records, the grid is hidden and the no-data text is shown instead.
	    if(rowcount==0){ // データがない場合
	    	no_data.setVisibility(View.VISIBLE);
	    	graph_scroll.setVisibility(View.GONE); // 非表示とする
    	}
	    else{
    		no_data.setVisibility(View.GONE);
    		graph_scroll.setVisibility(View.VISIBLE); // 表示する
    	}
    }

    /** 縦軸のcontentテーブルを作成 **/
    private void makeContentTable(){
    	TableLayout table = (TableLayout)findViewById(R.id.ContentTable);
		List<String> list = new ArrayList<String>();
		// The fixed labels come from the report_topic array. Label i sits beside data row i+1,
		// because data row 0 is not drawn.
		String strAry[] = getResources().getStringArray(R.array.report_topic);
		for(String trigger:strAry) {
		  list.add(trigger);
		}
		// 交通費のレポート追加
		for(int i=0; i<TransCount;i++){
			list.add("交通費"+(i+2));
			list.add("交通手段");
			list.add("交通ルート");
			list.add("交通費領収書");
		}
		// レポートメモ追加
		list.add("メモ");

		TableRow tr = null;
		for(int i=0; i < TransCount*4+11;i++){
			for(int j = 0; j < 1; j++){
				// j % 1 + 1 is always 1, so one row with one label cell is made for each i.
				if(j == 0 || j % 1+1 ==0){
					tr = new TableRow(this);
					int width = dp(130);
					int height = dp(52);
					tr.setLayoutParams(new TableLayout.LayoutParams(width,height));
					tr.setBackgroundColor(Color.rgb(169, 169, 169));
					table.addView(tr);
				}
				TextView text = (TextView)getLayoutInflater().inflate( R.layout.graph_textview, null);
				text.setText(list.get(i));

				text.setBackgroundResource(R.drawable.border);
				int width = dp(130);
				int height = dp(52);
				tr.addView(text, new TableRow.LayoutParams(width,height));
			}
		}  
    }

    /** 表示対象レコードのID一覧を得る **/
    private List<Integer> getTransIDs(Cursor cursor) {
    	List<Integer> list = new ArrayList<Integer>();
    	// This moves the cursor to the start; includeData calls moveToFirst again before filling
    	// the columns.
    	cursor.moveToFirst();
    	for(int i=0; i<rowcount; i++){
    		graph_family = cursor.getString(1);
    		if(StringUtils.getSwitchBoolean(graph_family, switch_family)) {
    			list.add(cursor.getInt(0));
    		}
    		cursor.moveToNext();
    	}
		return list;
    }
  
    /** 交通費の最大数を得る **/
    private int getCountMaxTrans(List<Integer> listTransIDs) {
    	int tmpMax = 0;
    	for(int id : listTransIDs){
    		// An empty id list leaves the maximum at 0, so no extra transport rows are added.
    		if(tmpMax < dao.countTransData(id)) {
    			tmpMax = dao.countTransData(id);
    		}
		}
		return tmpMax; 
	}
        
	/**	setCur: カレントデータを取得　**/
    private void setCur(int i,Cursor c,int transCount ){
    		// The record id is kept as text in row 0 and later becomes the tag of the date cell.
    		graph[0][i] = c.getString(0);
    		
    		// 受診日
    		graph[1][i] = c.getInt(2)+"/"+c.getInt(3)+"/"+c.getInt(4);
    		// 家族
    		graph_family = c.getString(1);

    		// 病院
    		graph[3][i] = c.getString(7); 
    		
    		// それ以外
    		// 受診料
    		graph_pay1 = c.getInt(8);
    		// 支払額2
    		graph_pay2 = c.getInt(9);
    		
    		// 領収書1の有無
    		graph_receipt1 = c.getString(10);
    		
    		// 交通費
    		graph_fare = c.getInt(12);
    		
    		// 交通手段
    		graph_trans = c.getString(13);
    		
    		// 交通ルート
    		
    		if(!c.getString(14).equals("")) 
    			graph[9][i] =  c.getString(14)+"～"+c.getString(15);
    		else graph[9][i] = "-" ;
    		
    		// 領収書2の有無
    		graph_receipt2 = c.getString(16);
    		
    		// メモ
    		graph[transCount*4+11][i] = c.getString(11);
    		
    		// 家族が名前になるように加工
    		if(!graph_family.equals("")){
    			// A family is converted to a display name only when the stored value is non-empty.
    			graph_family = StringUtils.toDBName(graph_family,this);
    			graph[2][i] = graph_family;
    		}
    		else  graph[2][i] = "";

    		// 受診料金額加工
    		graph[4][i] = String.valueOf(graph_pay1)+"円";
    		// -1 means no amount was entered and shows as "-円".
    		if(graph[4][i].equals("-1円")) graph[4][i] = "-円";

    		// 金額加工 -1の場合
    		graph[5][i] = String.valueOf(graph_pay2)+"円";
    		if(graph[5][i].equals("-1円")) graph[5][i] = "-円";
    		
    		// 交通費が-1なら「-円」にする
    		graph[7][i] = String.valueOf(graph_fare)+"円";
    		if(graph[7][i].equals("-1円")) graph[7][i] = "-円";

    		// 領収書が空なら「なし」,それ以外なら「あり」にする
    		if(graph_receipt1.equals("")) graph[6][i] = "なし";
    		else graph[6][i] = "あり";
    		// 領収書2の有り無しコメント
    		if(graph_receipt2.equals("")) graph[10][i] = "なし";
    		else graph[10][i] = "あり";
    		
    		// 交通手段が-1なら-,それ以外なら名称を出す
    		if(graph_trans.equals("-1")) graph[8][i] = "-";
    		else graph[8][i] = TsuinRecordActivity.trans_list[Integer.parseInt(graph_trans)];
    		// Only the consultation fee and the first fare count toward the total; the second
    		// payment does not. For example, pay1 2500 with fare -1 adds 2500.
    		if (graph_pay1==-1) graph_pay1 = 0;
    		if (graph_fare==-1) graph_fare = 0;
    		this.total += graph_pay1 + graph_fare;
    		
    		// setTransData needs column i and the current record id to fill the extra transport
    		// rows.
    		setTransData(i, c.getInt(0), transCount);
    }

    /**	setTransData: 2件目以降の交通費データを取得　**/
   private void setTransData(int ik,int dbid,int transCount){
    	// The list may hold fewer entries than transCount for this record.
    	List<ModelTransData> list = dao.getTransDataExcludeId1(dbid);
    	
		// includeData の母数がないとできない
    	for(int i=0; i<transCount;i++){
    		  try{
    			// Beyond the end of the list, get throws and the catch fills that slot with
    			// placeholder values. For example, with transCount 2 and one entry, slot 1 becomes
    			// "-円", "-", "-", "なし".
    			list.get(i); // 該当データがない場合は例外で既定値を設定する
    			if(list.get(i).getFare()!=-1) {
    				// Slot i uses rows 4i+11 to 4i+14, which stays below the memo row
    				// 4*transCount+11.
    				graph[i*4+11][ik] = String.valueOf(list.get(i).getFare())+"円";
    				// Only fares that are not -1 are added to the total.
    				this.total += list.get(i).getFare();
    			} 
        		else graph[i*4+11][ik] = "-円";
        		
    			if(list.get(i).getTrans()==-1) graph[i*4+12][ik] = "-";
    			else graph[i*4+12][ik] = TsuinRecordActivity.trans_list[list.get(i).getTrans()];
        		
    			if(list.get(i).getStart().equals("")&&list.get(i).getFinish().equals("")) 
    				graph[i*4+13][ik] = "-";
    			else graph[i*4+13][ik] = list.get(i).getStart()+"～"+list.get(i).getFinish();
        		
    			if(list.get(i).getImage().equals("")) graph[i*4+14][ik] = "なし";
    			else graph[i*4+14][ik] = "あり";
    		}catch(Exception e){
    			graph[i*4+11][ik] = "-円";
    			graph[i*4+12][ik] = "-";
    			graph[i*4+13][ik] = "-";
    			graph[i*4+14][ik] = "なし";
    		}
    	}
    }
    
    /** onResume: Activity 再開時にも表示月が変わるようリフレッシュ **/
    @Override
    protected void onResume(){
    	super.onResume();
    	// Calling onCreate(null) rebuilds the whole screen, including setContentView and the
    	// analytics logs, so a changed period appears. On first launch this runs right after the
    	// system's own onCreate.
    	onCreate(null);
    }
    /**	class ClickListener implements OnClickListener  **/
    class ClickListener implements OnClickListener {
    	public void onClick(View v){
        	TextView text = (TextView)v;
    		
        	// Only memo cells carry the "memo" tag. Every other clickable cell has a numeric
        	// record id as its tag.
        	if(text.getTag().equals("memo")){
        		// ダイアログを作成する
        		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
        				ReportActivity.this,R.style.MyDialogTheme); // R.style.MyDialogThemeはテーマ
        		// ダイアログのタイトルを設定する
        		alertDlg.setTitle("メモ");
        		// ダイアログのメッセージを設定する
        		alertDlg.setMessage(text.getText());
        		// ダイアログのボタンを設定する
        		alertDlg.setPositiveButton("OK",
        		  new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int which) {
        		    	// 何もしない
        		    }
        		  });
        		// ダイアログを作成する
        		alertDlg.create();
        		// ダイアログを表示する 
        		alertDlg.show();
        	}
        	else{
	    		Intent intent = new Intent(ReportActivity.this, TsuinRecordActivity.class);
	    		// The tag parses as the record id, and TsuinRecordActivity receives it under the
	    		// DBID key.
	    		int id = Integer.parseInt((String)text.getTag());
	    		intent.putExtra("DBID",id); // キーと値
	    		AppData.DRAWING = true;
	    		startActivity(intent);
        	}
    	} 
    }
    
    /**	onCreateContextMenu: 長押しメニュー生成 **/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// メニュー項目を追加
    	TextView text = (TextView)v;
    	// Only date cells register for this menu, so the tag is always a record id here.
    	int id = Integer.parseInt((String)text.getTag());
    	// The id is stored as the order of every item, so onContextItemSelected can read it back
    	// with getOrder.
    	menu.add(0, CONTEXT_MENU_EDIT_ID, id, "編集");
    	menu.add(0, CONTEXT_MENU_DELETE_ID, id, "削除");
    	menu.add(0, CONTEXT_MENU_BACK_ID, id, "戻る");    	
    }
    
    /**	onContextItemSelected: 長押しメニュー選択時処理 **/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The order value carries the record id set in onCreateContextMenu.
    	int id = item.getOrder();
    	AppData.DRAWING=true;

    switch (item.getItemId()){

    case CONTEXT_MENU_EDIT_ID:
    	Intent intent = new Intent(ReportActivity.this, TsuinRecordActivity.class);
		intent.putExtra("DBID", id);
		startActivity(intent);
    	return true;

    case CONTEXT_MENU_DELETE_ID:
    	deleteDB(id);
    	return true;
    	
    case CONTEXT_MENU_BACK_ID:
    	return true;
    }
    return super.onContextItemSelected(item);
    }
    
    /** dp計算処理 **/
	private int dp(float dp)
	{
		// This converts dp to pixels by the screen density, rounded. For example, at density 1.5,
		// dp(121) = 181.5, which rounds to 182.
		float s = getResources().getDisplayMetrics().density;
        return Math.round(dp * s);
	}
	
    /** データベースの削除 **/
	public void deleteDB(final int id_number){

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
				ReportActivity.this,R.style.MyDialogTheme); // R.style.MyDialogThemeはテーマ
		// タイトル
		alertDlg.setTitle("データを削除します");
		
		// メッセージ
		alertDlg.setMessage("この通院記録を削除しますか？");

		// OKボタン
		alertDlg.setPositiveButton(
				"OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						AppDatabase helper = AppDatabase.getInstance(ReportActivity.this);
				    		// get Database
				    		SQLiteDatabase db = helper.getWritableDatabase();
				    		// Only the row of the record table with this _id is deleted.
				    		db.delete(AppDatabase.tb_name_record, "_id = " + id_number, null);
			      	
			    		Toast.makeText(getApplicationContext(),"データを削除しました。", Toast.LENGTH_LONG).show();
			    		// The screen is rebuilt so that the deleted record's column and its
			    		// amounts disappear from the grid and the total.
			    		onCreate(null);
				    }
			});

		// キャンセルボタン 
		alertDlg.setNegativeButton(
		  "キャンセル",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		  });

		// ダイアログ表示
		alertDlg.create();
		alertDlg.show();
		return;
	}

	protected void onStart(){
		super.onStart();
    }
    
	@Override
	protected void onStop(){
		super.onStop();
		// Leaving the screen clears the flag. A later restart from outside the app therefore finds
		// it false and opens the password screen.
		AppData.DRAWING=false;
	}
}
