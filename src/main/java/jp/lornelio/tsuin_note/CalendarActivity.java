/*
 * Shows a month calendar for family hospital visits, with a list of the selected day's visit
 * records and visit schedules below it. displayMonth and selectedDate are the shared state:
 * createCalendar builds a month page from displayMonth, and displayListView1 fills the list with
 * rows whose date equals selectedDate. Month buttons, flicks and the today button change these two
 * fields and then rebuild the page, the list or both. Long-pressing an entry stores it in the
 * med_* and record_flag fields. Delete then confirms and removes the row, while copy shows a date
 * picker whose date goes into date_y/date_m/date_d before the copy reads those fields and inserts
 * a new row.
 */
package jp.lornelio.tsuin_note;

import Model.ModelCalendarList;

import adapter.AdapterCalendarList;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.AppDatabase;
import core.CalendarUtil;
import core.Logger;
import core.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

import view.CalendarView;
import view.FlickableLinearLayout;

public class CalendarActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Separates the lines of the message in the delete confirmation dialog.
	 */
	String BR = System.getProperty("line.separator");
	String month = "1";
	ImageButton tab_cal, tab_repo, tab_set;
	private TextView date;
	/**
	 * Item ids for the context menu; onContextItemSelected dispatches on them.
	 */
	static final int CONTEXT_MENU_COPY_ID = 0;
	static final int CONTEXT_MENU_DELETE_ID = 1;
	static final int CONTEXT_MENU_BACK_ID = 2;
	static final int CONTEXT_MENU4_ID = 3;
	
	private LayoutInflater inflater = null;
	private LinearLayout.LayoutParams prms = null;
	private int displayWidth = 0;
	/**
	 * Holds one calendar page per month, each as wide as the screen. The flick handlers add pages
	 * to it and the rebuild paths reduce it to a single page.
	 */
	private FlickableLinearLayout canvas = null;
	/**
	 * First day of the shown month, as a string from CalendarUtil.getStringDate; createCalendar
	 * reads it when it builds a page.
	 */
	private String displayMonth = null;
	/**
	 * List rows match only when this equals the row date formatted as four-digit year, two-digit
	 * month and two-digit day with no separators.
	 */
	private String selectedDate = null;
	
	
	int dbid=1;
	
	/**
	 * Scratch fields shared by the list loader and the copy methods. displayListView1 overwrites
	 * them for every row, and a copy fills them from the source row before inserting.
	 */
	int id=0;
	String family="";
	int date_y=0;
	int date_m=0;
	int date_d=0;
	int time_h=0;
	int time_m=0;
	String hospital="";
	int expense=0;//支払
	int fill=0;//10円単位切り上げ
	String image_expense="";//画像表示
	String memo="";
	int fare=0;//切符代
	int trans=0;
	String root_start="";
	String root_finish="";
	String image_fare="";
	String iryouhi_kubun="";
	int flag=0;//フラグ:0=通院記録 1=通院予定
	
	int dialog_count=0;
    
    
    int reboot_count=0;
    
    //listView1のコンテキストメニュー用
    int med_id=0;
    String med_text1="";
    String med_text2="";
    
    /**
     * switch_family decides which families' rows appear in the list; both arrays are reloaded on
     * each list refresh.
     */
    int[] switch_family,delete_family;
    /**
     * True targets the record table and false the schedule table in copy and delete; it comes from
     * the long-pressed item.
     */
    boolean record_flag=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_calendar);
	    PRAnalytics.getInstance().log("カレンダー", "カレンダー_表示", "");
	    IncludeBottomBar();
	    findViews();//初期化
	    setDisplay();
	    initDates();

		flickCalendar();

		displayListView1();
		
	    String name = getString(R.string.analytics_calendar);
        PRAnalytics.getInstance().log(name);
	}
	
	
	
	
	/**
	 * Reads every row of both tables, keeps those on selectedDate whose family is switched on, and
	 * adds a placeholder for each empty section. It then binds the list, registers the context
	 * menu and sets the click handler.
	 */
	private void displayListView1() {
	    
		ArrayList<ModelCalendarList> itemList = new ArrayList<ModelCalendarList>();
		
		/* データベース接続
		 * 
		 */
		AppDatabase helper = AppDatabase.getInstance(this);
		SQLiteDatabase db  = helper.getReadableDatabase();
		
		int record_count=0;
		int schedule_count=0;
		
		try {
			// Both SELECTs name the same nine columns in the same order, so UNION ALL can merge
			// them. The flag column tells a record row (0) from a schedule row (1), since _id
			// values can repeat across tables.
			String sql = "SELECT _id,family,date_y,date_m,date_d,time_h,time_m,hospital,flag FROM table_record " +
					 "UNION ALL SELECT _id,family,date_y,date_m,date_d,time_h,time_m,hospital,flag " +
					 "FROM table_schdule ORDER BY date_y asc, date_m asc, date_d asc, time_h asc, time_m asc;";
			SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
			
			int count = cursor.getCount();
			
			String date_disp = "";
			String time_disp = "";
			
			setSwitchFamily();
			
			boolean family_flag=true;
			
			cursor.moveToFirst();
			
			// Filtering happens here in Java rather than in SQL, so every stored row is read on
			// each refresh.
			for ( int i = 0; i < count ; i++) {
				id=cursor.getInt(0);
				family=cursor.getString(1);
				date_y=cursor.getInt(2);
				date_m=cursor.getInt(3);
				date_d=cursor.getInt(4);
				time_h=cursor.getInt(5);
				time_m=cursor.getInt(6);
				hospital=cursor.getString(7);
				flag=cursor.getInt(8);
				
				//選択されている日付と一致して家族のステータスが表示設定の場合
				date_disp = String.format("%04d%02d%02d", date_y, date_m, date_d);
				// The check uses the family value as stored; the conversion for display happens
				// only after a row passes.
				family_flag=StringUtils.getSwitchBoolean(family,switch_family);
					
				if ( ( date_disp.equals(selectedDate) ) && family_flag ){
					//時刻表示フォーマット
					time_disp = String.format("%02d:%02d", time_h,time_m);
					
					// A row whose flag is neither 0 nor 1 is still added as a record-mode item but
					// is counted in neither section.
					boolean bool_flag = true;
					//通院記録
					if ( flag == 0 ){
						record_count++;
						bool_flag = true;
					}
					//通院予定
					else if ( flag == 1 ){
						schedule_count++;
						bool_flag = false;
					}
					
					//家族名をデータベースの変換
					family=StringUtils.toDBName(family, this);
					
					ModelCalendarList item = new ModelCalendarList(id,bool_flag,family,hospital,time_disp);
			
					itemList.add(item);
				}
				cursor.moveToNext();
			}
			
			cursor.close();
		}catch(SQLException e) {
			 Log.e("ERROR", e.toString());
		}
		
		//何も無かった場合
		if ( record_count == 0 ){
			ModelCalendarList item = new ModelCalendarList(-1,true,null,null,null);
			itemList.add(item);
		}
		if ( schedule_count == 0 ){
			ModelCalendarList item = new ModelCalendarList(-1,false,null,null,null);
			itemList.add(item);
		}
		
		//アダプタへ
		final AdapterCalendarList adap = new AdapterCalendarList(this
				,R.layout.line_icon_text_text_arrow, itemList);
		 
		// Assign adapter to ListView and show
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adap);
		
		// A long press on an item calls onCreateContextMenu with this list as the view.
		this.registerForContextMenu(listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				
				// Tapping a record placeholder passes -1 as MODE, the same value menuDialog passes
				// when it opens a new record.
				ModelCalendarList selectedItem = (ModelCalendarList)parent.getItemAtPosition(position);
			    int id = selectedItem.getId();
			    boolean recordMode = selectedItem.isRecordMode();
			    
			    Intent intent;
				
				if (recordMode) {
			    	intent = new Intent(CalendarActivity.this, TsuinRecordActivity.class);
			    } else {
			    	intent = new Intent(CalendarActivity.this, TsuinScheduleActivity.class);
			    }
				
				intent.putExtra("MODE", id);
				intent.putExtra("DBID", id);
				intent.putExtra("SEL_DATE", selectedDate);
				// Starting another screen of this app with DRAWING set keeps onRestart from
				// opening the password screen.
				AppData.DRAWING = true;
				startActivity(intent);
				
			}
		});
	}
	
	
	
	/**
	 * selectedDate becomes today. The calendar is then moved to day 1 and passed through
	 * CalendarUtil's string form and back, so displayMonth holds the first of the current month in
	 * the same form that createCalendar reads.
	 */
	private void initDates() {
		Calendar calendar = Calendar.getInstance();
		selectedDate = CalendarUtil.getStringDate(calendar);
		calendar.set(Calendar.DATE, 1);
		calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(CalendarUtil.getStringDate(calendar.getTimeInMillis())));
		
		displayMonth = CalendarUtil.getStringDate(calendar);
	}
	

	
	/**
	 * Inflates one month page for the current displayMonth. A cell tap makes that date
	 * selectedDate, reloads the list and highlights the cell. The arrow, record and today buttons
	 * lead to toNextMonth, toLastMonth, menuDialog and toToday.
	 */
	private View createCalendar() {
		View view = inflater.inflate(R.layout.sub_calendar, null);

		final CalendarView calendarView = (CalendarView)view.findViewById(R.id.calendar);
		calendarView.set( displayMonth );
		calendarView.setOnCellClickListener(new CalendarView.OnCellClickListener(){
			@Override
			public void onCellClick(final String date) {
				selectedDate = date;
				
				displayListView1();
				calendarView.select(selectedDate);
			}
		});
		((TextView)view.findViewById(R.id.month)).setText("カレンダー");
		((TextView)view.findViewById(R.id.date)).setText(CalendarUtil.getDisplayMonth(displayMonth));
		
	    view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toNextMonth();
			}
		});
		
	    view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toLastMonth();
			}
		});
	    
	    view.findViewById(R.id.record).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				menuDialog();
			}
		});
	    
	    view.findViewById(R.id.today).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toToday();
			}
		});
	    
		return view;
	}


	// フリック実装
	private void flickCalendar() {
		// Flicks move displayMonth by one month without changing selectedDate or the list. A page
		// is created only when the flick runs past the first or last existing page; otherwise the
		// existing neighbour page gets the selection highlighted.
		canvas.setOnFlickListener( new FlickableLinearLayout.OnFlickListener() {
			
			@Override
			public boolean toLeft(int current) {
				Log.d("boze", "toLeft:"+current);
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(displayMonth));
				calendar.add( Calendar.MONTH, 1);
				// displayMonth has to be updated before createCalendar runs, since the new page is
				// built from it.
				displayMonth = CalendarUtil.getStringDate(calendar);
				// 次の月へのスクロール
				if( current == canvas.getChildCount()-1 ) {
					final View v = createCalendar();
					v.setLayoutParams( prms );
					canvas.addView( v );
				} else {
					((CalendarView)canvas.getChildAt(current+1).findViewById(R.id.calendar)).select(selectedDate);
				}
				
				return true;
			}
			
			@Override
			public boolean toRight(int current) {
				Log.d("boze", "toRight:"+current);

				// 前の月へのスクロール
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(displayMonth));
				calendar.add( Calendar.MONTH, -1);
				displayMonth = CalendarUtil.getStringDate(calendar);
				
				// Inserting at index 0 pushes the existing pages one display width to the right.
				// scrollBy moves the scroll position by the same width so that the offset still
				// lines up with page indexes.
				if( current == 0 ) {
					final View v = createCalendar();
					v.setLayoutParams( prms );
					canvas.addView( v, 0 );
					canvas.scrollBy(displayWidth, 0);
				} else {
					((CalendarView)canvas.getChildAt(current-1).findViewById(R.id.calendar)).select(selectedDate);
				}
				
				return true;
			}
		} );
	}
	
	
	
	/**
	 * 画面設定
	 */
	private void setDisplay() {
		// Page width is the screen width in pixels, so one page fills the display and flick
		// offsets are multiples of displayWidth.
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)getSystemService( WINDOW_SERVICE )).getDefaultDisplay().getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
		prms = new LinearLayout.LayoutParams( displayWidth, LinearLayout.LayoutParams.MATCH_PARENT );
	}
	
	
	
	/**
	 * コンテキストメニュー
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Saves the pressed item's id, mode and texts in fields for onContextItemSelected.
		// Placeholders (id -1) get no menu items, so no menu opens for them.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		ListView listView = (ListView) v;
		ModelCalendarList selectedItem = (ModelCalendarList)listView.getItemAtPosition(info.position);
		
		record_flag = selectedItem.isRecordMode();
		
		med_id = selectedItem.getId();

		if ( med_id != -1 ){	//中身があるリストの場合のみ構成
			//ListItemのテキスト取得
			med_text1 = selectedItem.getText1();
			med_text2 = selectedItem.getText2();

			
		    menu.add(0, CONTEXT_MENU_COPY_ID, id, "コピー");
		    menu.add(0, CONTEXT_MENU_DELETE_ID, id, "削除");
		    menu.add(0, CONTEXT_MENU_BACK_ID, id, "戻る");
			
		}

	}
	
	
	/**
	 * ダイアログに選択してアクション実行
	 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Copy goes through the date picker and delete through a confirmation dialog; the back
        // item only closes the menu.
        switch (item.getItemId()) {
        case CONTEXT_MENU_COPY_ID:
    	    //コピー日付選択ダイアログ
    	    showDatePickerDialog();
            return true;
        case CONTEXT_MENU_DELETE_ID:
        	//削除処理ダイアログ直接
        	deleteList(med_id,med_text1,med_text2,record_flag);
            return true;
        case CONTEXT_MENU_BACK_ID:
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    
    /**
     *	削除処理ダイアログ
     */
    private void deleteList(final int _id,String text1,String text2,final boolean flag) {
 	   // Shows the item's two texts and, on confirmation, deletes the row with _id from the table
 	   // chosen by flag. Deleting a schedule row also cancels its alarms. Afterwards the calendar
 	   // is reduced to one page and the list is reloaded.
 	   new AlertDialog.Builder(this, R.style.MyDialogTheme)
		.setTitle("データ削除")
		.setMessage("選択したデータを削除しますか？"+BR
				+"-----"+BR
				+text1+BR
				+text2)
		.setIcon(R.drawable.error)
		.setPositiveButton("削除", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK だった時の処理
	           	  
	   		// 検索_idによってSQL削除文実行
	   		AppDatabase helper = AppDatabase.getInstance(CalendarActivity.this);
	   	    SQLiteDatabase db = helper.getWritableDatabase();
	   	    //データベースから検索語と同じデータを抽出削除
	   	 	if ( flag == true ){
	   	 		db.delete(AppDatabase.tb_name_record, "_id = " + _id,null);
	   	 	}
	   	    
	   	 	else if(flag == false ){
	   	    	db.delete(AppDatabase.tb_name_schdule, "_id = " + _id,null);
	   			
	   			
	   			// アラーム削除
	   			Intent intent = new Intent(getApplicationContext(), ActivityAlarmReceiver.class);
	   			final int requestCode = _id;
	   			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
	   			// cancel finds an alarm only through a PendingIntent with the same request code
	   			// and an equal Intent. For _id 12 the two cancels use request codes 12 and 120000.
	   			final PendingIntent pendingIntent = PendingIntent.getBroadcast( CalendarActivity.this, requestCode, intent, flags);
	   			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	   			alarmManager.cancel(pendingIntent);
	   			// The after-visit alarm that saveDB also sets: request code _id * 10000, type "hoge".
	   			Intent afterVisitIntent = new Intent(getApplicationContext(), ActivityAlarmReceiver.class).setType("hoge");
	   			alarmManager.cancel(PendingIntent.getBroadcast(CalendarActivity.this, requestCode * 10000, afterVisitIntent, flags));
	   			Logger.trace("delete alarm");
	   	 	}
	   	 	
	   	    // カレンダー再構成
			canvas.removeAllViews();
			final View v = createCalendar();
			v.setLayoutParams( prms );
			CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
			calendarView.select(selectedDate);
			canvas.addView( v );
			canvas.scrollTo(0, 0);
			
			// リスト選択ビュー更新
			displayListView1();
		}
		})
		.setNegativeButton("キャンセル", null).
		show();
    }
    
    
    /**
     * データベースから選択したデータを取得してコピー
     */
    private void copyRecList(int _id) {
   	    //データベースの呼び出し
		AppDatabase helper = AppDatabase.getInstance(CalendarActivity.this);
		SQLiteDatabase db  = helper.getWritableDatabase();
   	    //sql文
   	    String sql="select * from "+AppDatabase.tb_name_record+
   	    		" where _id="+_id+";";
   	    
   	    try{
   	    	SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
   	    	
   	    	cursor.getCount();
   	    	cursor.moveToFirst();
   	    	// Columns are read by position from select *, so this depends on the record table's
   	    	// column order: family at 1, times at 5 and 6, and the rest through iryouhi_kubun at 18.
   	    	// The date columns are skipped because the copy takes the date picked in the dialog.
   	    	family=cursor.getString(1);
   	    	time_h=cursor.getInt(5);
   	    	time_m=cursor.getInt(6);
   	    	hospital=cursor.getString(7);
   	    	expense=cursor.getInt(8);
   	    	fill=cursor.getInt(9);
   	    	image_expense=cursor.getString(10);
   	    	memo=cursor.getString(11);	
   	    	fare=cursor.getInt(12);
   	    	trans=cursor.getInt(13);
   	    	root_start=cursor.getString(14);
   	    	root_finish=cursor.getString(15);
   	    	image_fare=cursor.getString(16);
   	    	flag=cursor.getInt(17);
   	    	iryouhi_kubun=cursor.getString(18);
   	    	cursor.close();
        }catch(SQLException e) {
   		 	Log.e("ERROR", e.toString());
   		 	// nothing is copied from a row that could not be read
   		 	return;
   	   	}
   	    
   	    // _id is not put, so the inserted row's id comes from the table's default. The date comes
   	    // from the picker fields, and flag is fixed at 0 whatever value was read at column 17.
   	    ContentValues insertValues = new ContentValues();
   	    insertValues.put("family",family);
   	    insertValues.put("date_y",date_y);
   	    insertValues.put("date_m",date_m);
   	    insertValues.put("date_d",date_d);
   	    insertValues.put("time_h",time_h);
   	    insertValues.put("time_m",time_m);
   	    insertValues.put("hospital", hospital);
   	    insertValues.put("expense", expense);
   	    insertValues.put("fill", fill);
   	    insertValues.put("image_expense", image_expense);
   	    insertValues.put("memo",memo);
   	    insertValues.put("fare", fare);
   	    insertValues.put("trans", trans);
   	    insertValues.put("root_start", root_start);
   	    insertValues.put("root_finish", root_finish);
   	    insertValues.put("image_fare",image_fare);
   	    insertValues.put("iryouhi_kubun",iryouhi_kubun);
   	    insertValues.put("flag",0);		//通院記録
   	    
   	    db.insert(AppDatabase.tb_name_record, null, insertValues);
   	    
   	    //コピー完了ダイアログ出力
   	    confirmDialog();
    }
    
    /**
     * データベースから選択したデータを取得してコピー
     */
    private void copySchList(int _id) {
   	    //データベースの呼び出し
		AppDatabase helper = AppDatabase.getInstance(CalendarActivity.this);
		SQLiteDatabase db  = helper.getWritableDatabase();
   	    //sql文
   	    String sql="select * from "+AppDatabase.tb_name_schdule+
   	    		" where _id="+_id+";";
   	    
        String hospital_name="";
        int alert_day=0;
        int alert_flag=0;

   	    try{
   	    	SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, null);
   	    	
   	    	cursor.getCount();
   	    	cursor.moveToFirst();
   	    	// Schedule rows are read by position as well: family at 1, times at 5 and 6, hospital
   	    	// at 7, alert_day at 8, alert_flag at 9 and flag at 10.
   	    	family=cursor.getString(1);
   	    	time_h=cursor.getInt(5);
   	    	time_m=cursor.getInt(6);
   	    	hospital_name=cursor.getString(7);
   	    	alert_day=cursor.getInt(8);
   	    	alert_flag=cursor.getInt(9);
   	    	flag=cursor.getInt(10);
   	    	cursor.close();
        }catch(SQLException e) {
   		 	Log.e("ERROR", e.toString());
   		 	// nothing is copied from a row that could not be read
   		 	return;
   	   	}
   	    
   	    // The copy keeps the source's time, hospital and alert settings, takes the picked date,
   	    // and fixes flag at 1.
   	    ContentValues insertValues = new ContentValues();
   	    insertValues.put("family",family);
   	    insertValues.put("date_y",date_y);
   	    insertValues.put("date_m",date_m);
   	    insertValues.put("date_d",date_d);
   	    insertValues.put("time_h",time_h);
   	    insertValues.put("time_m",time_m);
   	    insertValues.put("hospital", hospital_name);
   	    insertValues.put("alert_day", alert_day);
   	    insertValues.put("alert_flag", alert_flag);
   	    insertValues.put("flag",1);		//通院予定
   	    
   	    db.insert(AppDatabase.tb_name_schdule, null, insertValues);
   	    
   	    //コピー完了ダイアログ出力
   	    confirmDialog();
    }
    
    /*
     *	コピー完了確認ダイアログ
     */
    private void confirmDialog(){
    	// AlertDialog.Builder を生成
		AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this, R.style.MyDialogTheme);
		builder.setTitle("コピー完了");
		builder.setMessage("コピーを完了しました。");
		// The calendar and list are rebuilt only when OK is pressed, so the new row appears in
		// them only after that.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which){
			// カレンダー再構成
			canvas.removeAllViews();
			final View v = createCalendar();
			v.setLayoutParams( prms );
			CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
			calendarView.select(selectedDate);
			canvas.addView( v );
			canvas.scrollTo(0, 0);
			
			
			// リスト選択ビュー更新
			displayListView1();
		}
		});
		
		//表示
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog_count=0;
    }
    
    /**
     * 日付選択ダイアログ
     */
    private void showDatePickerDialog() {
        // The picker opens on today's date; the picked date becomes the copy's date.
        Toast.makeText(this,"コピーしたい日にちを入力してください。", Toast.LENGTH_LONG).show();
        System.out.println("きた？");
        
        // 現在の日付情報を取得するCalendarクラスのインスタンスを取得
        final Calendar c = Calendar.getInstance();
        //年・月・日を取得
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
		//OnDateSetListenerをインプリメントした匿名クラスを生成
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        	// Each dialog gets a new listener, so this guard lets one copy run per dialog even if
        	// onDateSet fires twice.
        	boolean fired = false;
            @Override
            //ダイアログで日付が設定されたときに呼び出す
            public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
            	// 2回呼び出される問題の対処
                if (fired) {
                    System.out.println("Android4.1特有バグの重複回避");
                    return;
                }
                fired = true;
        		date_y=year;
        		// DatePicker months start at 0, so a monthOfYear of 0 is stored as date_m 1.
        		date_m=monthOfYear+1;
        		date_d=dayOfMonth;
        		
        		// record_flag and med_id still hold the long-pressed item, since
        		// onCreateContextMenu set them before the menu led here.
        		if ( record_flag ){
        			copyRecList(med_id);
        		}else{
           			copySchList(med_id);
        		}
           		
            }
        };
        // DatePickerDialogのインスタンスの生成及びダイアログの表示
		
		DatePickerDialog dialog = new DatePickerDialog(this,R.style.MyDialogTheme,onDateSetListener,year, month, day);
		dialog.onCreatePanelView(year);
		dialog.onCreatePanelView(month);
		dialog.onCreatePanelView(day);
		dialog.show();

	}
	
	
	    
	/**
	 * 今日表示
	 */
	private void toToday() {
		// Resets both dates the same way initDates does, then rebuilds a single page. The list
		// reload needs only selectedDate, so it can run before the page is added.
		Calendar calendar = Calendar.getInstance();
		selectedDate = CalendarUtil.getStringDate(calendar);
		calendar.set(Calendar.DATE, 1);
		calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(CalendarUtil.getStringDate(calendar.getTimeInMillis())));
		
		displayMonth = CalendarUtil.getStringDate(calendar);
		canvas.removeAllViews();
		final View v = createCalendar();
		v.setLayoutParams( prms );
		
		displayListView1();
		
		CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
		calendarView.select(selectedDate);
		canvas.addView(v);
		canvas.scrollTo(0, 0);
	}
	
	
	
	
	/**
	 * 前月表示
	 */
	private void toLastMonth() {
		// displayMonth is already day 1, so the month step keeps day 1 and set(DATE, 1) pins it.
		// selectedDate moves to the first of the new month, so the list shows that day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(displayMonth));
		calendar.add(Calendar.MONTH, -1);// 一ヶ月マイナス
		calendar.set(Calendar.DATE, 1);// 1日に設定する
		
		selectedDate = CalendarUtil.getStringDate(calendar);
		displayMonth = CalendarUtil.getStringDate(calendar);
		canvas.removeAllViews();
		final View v = createCalendar();
		v.setLayoutParams( prms );
		
		displayListView1();
		CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
		calendarView.select(selectedDate);
		canvas.addView(v);
		canvas.scrollTo(0, 0);
	}
	
	/**
	 * 次月表示
	 */
	private void toNextMonth() {
		// Mirrors toLastMonth one month forward, with the same reset to the first day and the same
		// single-page rebuild.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(CalendarUtil.getTimeInMillis(displayMonth));
		calendar.add(Calendar.MONTH, +1);// 一ヶ月プラス
		calendar.set(Calendar.DATE, 1);// 1日に設定する
		
		selectedDate = CalendarUtil.getStringDate(calendar);
		displayMonth = CalendarUtil.getStringDate(calendar);
		canvas.removeAllViews();
		final View v = createCalendar();
		v.setLayoutParams( prms );
		
		displayListView1();
		CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
		calendarView.select(selectedDate);
		canvas.addView(v);
		canvas.scrollTo(0, 0);
	}


	/**
     * 下のタブバー組み込み
     */
    private void IncludeBottomBar(){
    	//組み込み先のレイアウトを取得
    	LinearLayout include_layout2=(LinearLayout)findViewById(R.id.include_layout2);
    	// LayoutInflaterを生成
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    	
    	// xmlを指定してViewを取得
    	LinearLayout include = (LinearLayout) inflater.inflate(R.layout.include_bottom_on_calendar, null);

    	// 組み込むViewGroupへViewを追加
    	include_layout2.addView(include);
    	
    }
    
    /**
	 * View初期化
	 */
	protected void findViews() {
		// The three tab buttons share this activity as their click listener, and canvas is needed
		// before flickCalendar and any page building.
		tab_cal=(ImageButton)findViewById(R.id.tab_calendar);
		tab_repo=(ImageButton)findViewById(R.id.tab_report);
		tab_set=(ImageButton)findViewById(R.id.tab_setting);
		canvas = (FlickableLinearLayout) findViewById(R.id.canvas);

		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);
	}
	 
    /*
	 * タブの制御
	 */
    @Override
    public void onClick(View view) {  
    	// Every tab press marks the change of screen as in-app, including the calendar tab, which
    	// starts another CalendarActivity.
    	AppData.DRAWING=true;
    	
    	switch (view.getId()) {
		case R.id.tab_calendar:     		
			Intent calendarIntent = new Intent(view.getContext(), CalendarActivity.class);
			calendarIntent.setAction(Intent.ACTION_VIEW);
			startActivity(calendarIntent);
			
    		break;
		case R.id.tab_report:
			   		
			Intent reportIntent = new Intent(view.getContext(), ReportActivity.class);
			reportIntent.setAction(Intent.ACTION_VIEW);
			startActivity(reportIntent);
			
    		break;
		case R.id.tab_setting:
    		  
			Intent settingIntent = new Intent(view.getContext(), SettingActivity.class);
			settingIntent.setAction(Intent.ACTION_VIEW);
			startActivity(settingIntent);

    		break;
		default:
			break;
    	}
    }
	
    
    
	
	@Override
	protected void onResume() {
	  // Rebuilds the page and list from the current displayMonth and selectedDate, so changes made
	  // in another screen show on return. On first start this also builds the first page.
	  super.onResume();
	  System.out.println("onResume Cal");
	  
	  // カレンダー再構成
	  canvas.removeAllViews();
	  final View v = createCalendar();
	  v.setLayoutParams( prms );
	  CalendarView calendarView = ((CalendarView)v.findViewById(R.id.calendar));
	  calendarView.select(selectedDate);
	  canvas.addView(v);
	  canvas.scrollTo(0, 0);
	  
	  	  
	  // リスト選択ビュー更新
	  
		displayListView1();
	}
	
	
	@Override
	protected void onPause() {
		System.out.println("onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
	  super.onRestart();
	  System.out.println("onRestart");

	  //戻るキーを押さずに画面を遷移した場合
	  if (AppData.DRAWING != true) {
		  System.out.println("パスワード画面へ");
		  Intent intent;
		  intent = new Intent(this, SettingPasswordActivity.class);
		  startActivity(intent);
	  }
	  
	  AppData.DRAWING = false;
	  
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both branches defer to super, so the back key gets the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}else{
			 return super.dispatchKeyEvent(event);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
		
	}

	@Override
    protected void onStart() {
        super.onStart();
    }


	@Override
	protected void onStop() {
	  super.onStop();
	  System.out.println("onStop");
	  // Clearing the flag on every stop means each later restart has to find it set again to skip
	  // the password screen.
	  AppData.DRAWING = false;
	}
	
	/*
	 * スクリーンのpixel密度からpixel数を取得
	 */
	private int dp(float dp_value) {
        // Converts dp to pixels; for example, 16 dp at a density of 2.0 gives 32.
        return Math.round(
        		dp_value*getResources().getDisplayMetrics().density);
    }
	
	
	/**
	 * Called on each list refresh, so changes to family display settings apply the next time the
	 * list loads.
	 */
	private void setSwitchFamily(){
		//選択フラグがたっている人の一覧を取得
		switch_family = StringUtils.getSwitchFamily(this,0);
		
		//削除したデータが乗っかる家族の取得
		delete_family = StringUtils.getSwitchFamily(this,1);
	}
	
	public void menuDialog(){
		// In the dialog callback, which is the chosen item's index: 0 for record, 1 for schedule
		// and 2 for cancel.
		String[] items = {"通院記録","通院予定日","キャンセル"};//「メニュー」を押した時に表示する選択肢
		
		new AlertDialog.Builder(this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("記録メニュー")
		.setItems(items, new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) { //which には選択肢(0～2)が返ってくる。
		
			// DRAWING is set before the switch, so it is set even when cancel is chosen.
			AppData.DRAWING=true;
		
			switch( which ){
			case 0: //選択肢１の処理
				Intent i = new Intent(CalendarActivity.this, TsuinRecordActivity.class);
				// A new record is opened with MODE -1; the schedule option passes no MODE, and
				// both pass selectedDate when it is set.
				i.putExtra("MODE", -1);
				if(selectedDate != null) { //選択日をIntentへ渡す
					i.putExtra("SEL_DATE", selectedDate);
				}
				startActivity(i);
				break;
				
			case 1: //選択肢２の処理
				Intent scheduleIntent = new Intent(CalendarActivity.this, TsuinScheduleActivity.class);
				if(selectedDate != null) { //選択日をIntentへ渡す
					scheduleIntent.putExtra("SEL_DATE", selectedDate);
				}
				startActivity(scheduleIntent);
				break;
			case 2://選択肢3の処理
				break;
			}	
		}
		}).create().show();
	}

} // class
