/*
 * Drives one screen for creating, editing or deleting a single row of the hospital-visit schedule
 * table and for setting the alarms tied to it. onCreate picks the mode from the intent extras. A
 * new entry is seeded from a chosen day or an imported calendar time; an edit loads the row with
 * that _id. Pickers and dialogs write into shared fields: the time parts, hospital, family, alarm
 * index and alarm flag. The list views are rebuilt from those fields after each change. Saving
 * validates the fields, inserts or updates the row, then schedules or cancels two broadcast alarms
 * keyed by the row id.
 */
package jp.lornelio.tsuin_note;

import Model.ModelScheduleAlarm;
import Model.ModelScheduleText;

import adapter.AdapterScheduleAlarm;
import adapter.AdapterScheduleText;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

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

public class TsuinScheduleActivity extends FragmentActivity {

    DatePickerDialog mDatePickerDialog = null;
    TextView mTxtDate = null;
    String mDateString;

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is a
     * filler that week never selects.
     */
    private char[] ArrayDOW = {'A', '日', '月', '火', '水', '木', '金', '土'};
    Calendar calendar = Calendar.getInstance();
    Calendar cal_date = Calendar.getInstance();

    /**
     * These six fields are the working appointment time that the pickers, save validation, alarm
     * scheduling and the date text all read. They start from the moment the activity object is
     * built; month stays 0-based here and is shifted only when it is stored or shown.
     */
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);//１足さなければならない
    int day = calendar.get(Calendar.DATE);
    int week = calendar.get(Calendar.DAY_OF_WEEK);
    int hour_cal = calendar.get(Calendar.HOUR_OF_DAY);
    int minute_cal = calendar.get(Calendar.MINUTE);

    //初期化
    String date = "選択してください";
    /**
     * The placeholder text is compared literally in save validation, and hospital is blanked to ""
     * just before saving if it still holds it, so the placeholder itself is never written to the
     * table.
     */
    String hospital = "選択してください";
    int hos_id = 0;
    /**
     * "-1" marks that no person is chosen; fromOpenDB also turns an empty stored family into "-1".
     */
    String family = "-1";
    String family_str = "選択してください";


    String memo = "";
    String alarm_day = "1日前";
    /**
     * Index into alarm_list (0 to 2); the reminder fires alarm_id + 1 days before the visit, and
     * the table stores alarm_id + 1, so index 0 is stored as 1.
     */
    int alarm_id = 0;
    /**
     * Shared scratch index for both single-choice dialogs; each dialog reseeds it before showing.
     */
    int checkedIndex = 0;
    /**
     * Static, so one value is shared across instances; onCreate resets it to 1 so each screen
     * starts with the alarm on, and fromOpenDB overwrites it with the row's stored flag when
     * editing.
     */
    public static int alarm_flag;
    String import_title = "";
    String import_desc = "";
    /**
     * Nonzero only when an imported calendar time was passed in; it chooses the seeding branch in
     * onCreate and makes OK after saving just finish instead of opening CalendarActivity.
     */
    long import_time = 0;


    Button delete_button;
    TextView toImport_text;
    TextView memo_tv;

    /* 定数定義 */
    final String[] alarm_list = new String[]{"1日前", "2日前", "3日前"};

    LinearLayout delete_lay;

    int MODE = -1;  //-1=新規 それ以外=編集する行のID
    String selectDate = "";

    private final int intent_code1 = 1001;
    private final int intent_code2 = 1002;
    private final int intent_code3 = 1003;
    private final int INTENT_FAMILY = 1004;
    private final int intent_code5 = 1005;


    /**
     * The list views are built once before extras are read so that memo_tv exists; each branch
     * then refills the fields and rebuilds list 1 so the date row shows the loaded or seeded time.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsuin_schedule);

        alarm_flag = 1;
        PRAnalytics.getInstance().log("通院予定日", "通院予定日_表示", "");

        IncludeTopBar(); //トップバー
        displayListView1();
        displayListView2();
        displayListView3();

        delete_button = (Button) findViewById(R.id.delete_button);
        delete_lay = (LinearLayout) findViewById(R.id.delete_linear);

        // MODE defaults to -1 (new entry) when the extra is absent; the import extras may be null
        // and are defaulted to "" before use further down.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            MODE = extras.getInt("MODE", -1);
            import_title = extras.getString("import_title");
            import_desc = extras.getString("import_desc");
            import_time = extras.getLong("import_time", 0);
        }

        if (MODE != -1) {
            fromOpenDB(MODE);
            delete_lay.setVisibility(LinearLayout.VISIBLE);
            delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDB();
                }
            });
        } else {
            // New entry from a chosen day: the date comes from the SEL_DATE string and the clock
            // time from the current time captured when the fields were initialized.
            if (import_time == 0) {
                selectDate = extras.getString("SEL_DATE");
                calendar = CalendarUtil.strToCalendar(selectDate);
                calendar.set(Calendar.HOUR_OF_DAY, hour_cal);
                calendar.set(Calendar.MINUTE, minute_cal);
                displayCalendarTime(calendar);
                displayListView1();
            } else {
                // New entry from an import: the time comes from the imported milliseconds, and the
                // memo is prefilled with the title and description separated by a newline.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(import_time);
                displayCalendarTime(cal);
                displayListView1();
                if (import_title == null) import_title = "";
                if (import_desc == null) import_desc = "";
                memo_tv.setText(import_title + "\n" + import_desc);
            }
        }
        PRAnalytics.getInstance().log(getString(R.string.analytics_tsuin_schedule));
    }

    /**
     * Rebuilds the adapter from the current date, hospital and family_str on every call, which is
     * how other methods refresh the three rows after changing those fields.
     */
    private void displayListView1() {
        ArrayList<ModelScheduleText> list = new ArrayList<ModelScheduleText>();

        list.add(new ModelScheduleText(0, "日時", date));
        list.add(new ModelScheduleText(1, "病院・薬局", hospital));
        list.add(new ModelScheduleText(2, "通院する人", family_str));

        AdapterScheduleText adapter = new AdapterScheduleText(this, R.layout.line_text_text, list);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showDatePickerDialog();
                        break;
                    case 1:
                        hospitalListDialog();
                        break;
                    // The chosen person comes back through onActivityResult under request code
                    // INTENT_FAMILY. DRAWING is set first so this move counts as in-app when this
                    // screen restarts.
                    case 2:
                        Intent familyIntent = new Intent(TsuinScheduleActivity.this, FamilySwitchRecordActivity.class);
                        familyIntent.setAction(Intent.ACTION_VIEW);
                        familyIntent.putExtra("FAMILY", family);
                        familyIntent.putExtra("ACT", 0);
                        AppData.DRAWING = true;
                        startActivityForResult(familyIntent, INTENT_FAMILY);
                        break;
                }
            }
        });
    }

    /**
     * The toggle row reflects alarm_flag at the moment of the call; only the first row reacts to
     * taps and opens the days-before choice.
     */
    private void displayListView2() {
        ArrayList<ModelScheduleAlarm> list = new ArrayList<ModelScheduleAlarm>();

        boolean alarmOn = true;

        if (alarm_flag == 0) alarmOn = false;

        list.add(new ModelScheduleAlarm(0, "お知らせ日", alarm_day, false));
        list.add(new ModelScheduleAlarm(1, "通院アラーム", "", alarmOn));


        AdapterScheduleAlarm adapter = new AdapterScheduleAlarm(this, R.layout.line_text_text_toggle, list);
        ListView listView = (ListView) findViewById(R.id.listView2);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        alarmDialog();
                        break;
                }
            }
        });
    }

    private void displayListView3() {
        memo_tv = (TextView) findViewById(R.id.memo_edit);
        memo_tv.setText(memo);
    }

    /**
     * Inflates the shared top bar into include_layout. Back finishes with DRAWING set, and Save
     * runs validation before saveDB. The import link replaces this screen with the calendar import
     * screen.
     */
    private void IncludeTopBar() {
        LinearLayout include = (LinearLayout) findViewById(R.id.include_layout);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.include_upbar_buttons, null);

        TextView centerTextView = (TextView) layout.findViewById(R.id.TextCENTER);
        centerTextView.setText("通院予定日");
        final Button btnLeft = (Button) layout.findViewById(R.id.ButtonLEFT);
        btnLeft.setText("戻る");
        btnLeft.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.DRAWING = true;
                TsuinScheduleActivity.this.finish();
            }
        });

        Button btnRight = (Button) layout.findViewById(R.id.ButtonRIGHT);
        btnRight.setText("保存");
        btnRight.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: person, then date, then (with
                // the alarm on) a days-before choice and a reminder time not in the past.
                if (family_str.equals("") || family_str.equals("選択してください")) {
                    viewDialog("入力してください", "通院する人を入力してください。");
                } else if (date.equals("選択してください")) {
                    viewDialog("入力してください", "通院日を入力してください。");
                } else if (alarm_flag == 1) {
                    if (!alarm_day.equals("選択してください")) {
                        // 現在時刻とアラーム日前の時刻を比較
                        Calendar cal_alarm = Calendar.getInstance();
                        Calendar cal_now = Calendar.getInstance();
                        // Builds the reminder time the same way saveDB does. For example, a visit
                        // on day 10 at 09:30 with alarm_id 1 gives day 8 at 09:30, and saving is
                        // refused if that is already past.
                        cal_alarm.set(year, month, day, hour_cal, minute_cal);
                        cal_alarm.add(Calendar.DATE, -(alarm_id + 1));
                        if (cal_alarm.compareTo(cal_now) < 0) {
                            viewDialog("アラーム時刻が過去です", "現在時刻よりも前の時刻にアラームは設定出来ません。");
                        } else {
                            if (hospital.equals("選択してください")) hospital = "";
                            saveDB();
                        }
                    } else {
                        viewDialog("お知らせ日を指定してください", "アラームをオンにする場合はお知らせ日を指定してください。");
                    }
                } else {
                    if (hospital.equals("選択してください")) hospital = "";
                    saveDB();
                }
            }
        });
        include.addView(layout);
        toImport_text = (TextView) findViewById(R.id.toImportTextView);
        toImport_text.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRAnalytics.getInstance().log("通院予定日", "通院予定日_予定日取り込み_タップ", "");

                // This screen finishes right after starting the import screen, so nothing is saved
                // on this path.
                Intent intent = new Intent(TsuinScheduleActivity.this, CalendarImportActivity.class);
                intent.putExtra(CalendarImportActivity.KEY_INTENT_CALENDAR_IMPORT, CalendarImportActivity.INTENT_IMPORT_1);
                startActivity(intent);
                TsuinScheduleActivity.this.finish();
            }

        });

    }

    // データベースを開く
    private void fromOpenDB(int MODE) {

        // Reads every row and compares column 0 with MODE, so a later matching row would overwrite
        // an earlier one. If none matches, the fields keep their initial values.
        SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_schdule + ";";

        // 検索
        try {
            SQLiteCursor c = (SQLiteCursor) db.rawQuery(sql, null);
            int row_max = c.getCount();
            c.moveToFirst();
            for (int n = 0; n < row_max; n++) {
                // Columns are read by position, so this depends on the table's column order;
                // column 10 is not read, and month is loaded 1-based as stored.
                if (MODE == c.getInt(0)) {
                    family = c.getString(1);
                    year = c.getInt(2);
                    month = c.getInt(3);
                    day = c.getInt(4);
                    hour_cal = c.getInt(5);
                    minute_cal = c.getInt(6);
                    hospital = c.getString(7);
                    // Stored 1 to 3 becomes index 0 to 2 for alarm_list.
                    alarm_id = c.getInt(8) - 1;
                    alarm_flag = c.getInt(9);
                    memo = c.getString(11);
                }
                c.moveToNext();
            }
            // An empty stored family becomes the "-1" no-selection marker; any other value is
            // turned into a display name for the person row.
            if (family.equals("")) {
                family = "-1";
            } else {
                family_str = StringUtils.toDBName(family, this);
            }
            alarm_day = alarm_list[alarm_id];

            c.close();

        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        setdbData();
    }

    //データセット
    private void setdbData() {
        // The stored month is 1-based, so 1 is subtracted for Calendar. displayCalendarTime then
        // copies the time back into the fields with month 0-based again and rebuilds the date
        // text.
        calendar.set(year, month - 1, day, hour_cal, minute_cal);
        displayCalendarTime(calendar);
        displayListView1();
        displayListView2();
        displayListView3();
    }

    //保存データ
    public void saveDB() {
        // Writes all fields as one row, shows a notice whose OK leaves the screen, then schedules
        // or cancels the alarms. The row id used as the alarm request code is MODE when editing,
        // or the id looked up after the insert.
        AppDatabase dbhe = AppDatabase.getInstance(this);
        SQLiteDatabase db = dbhe.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("family", family);
        insertValues.put("date_y", year);
        // The table holds a 1-based month, while the field is 0-based.
        insertValues.put("date_m", month + 1);
        insertValues.put("date_d", day);
        insertValues.put("time_h", hour_cal);
        insertValues.put("time_m", minute_cal);
        insertValues.put("hospital", hospital);
        insertValues.put("alert_day", alarm_id + 1);
        insertValues.put("alert_flag", alarm_flag);
        insertValues.put("flag", 1);
        // The memo is taken from the text view as shown, so typed edits are saved even though the
        // memo field is only set when loading.
        insertValues.put("memo", memo_tv.getText().toString() != null ? memo_tv.getText().toString() : "");

        int id = MODE;
        if (MODE == -1) {
            db.insert(AppDatabase.tb_name_schdule, null, insertValues);
            viewDialog("データを保存しました。", "通院予定日を保存しました。");
            // The freshly inserted row's id is needed so the alarms can be keyed to it.
            id = dbhe.selectScheduleRowId();
        } else {
            String where = "_id" + " = '" + MODE + "'";
            db.update(AppDatabase.tb_name_schdule, insertValues, where, null);
            viewDialog("データを保存しました。", "通院予定日を更新しました。");
        }

        PRAnalytics.getInstance().log("通院予定日", "通院予定日_保存", "");

        if (alarm_flag == 1) { // アラームオン
            PRAnalytics.getInstance().log("通院予定日", "通院予定日_通院アラーム_ON", "");

            // 第一回通知
            Intent intent = new Intent(getApplicationContext(), ActivityAlarmReceiver.class);
            intent.putExtra("RQ", id);
            Logger.trace("Alarm_id" + id);
            // The request code is the row id, and FLAG_UPDATE_CURRENT replaces the extras of an
            // existing matching PendingIntent, so saving the same row again reschedules its
            // reminder instead of adding one.
            PendingIntent alarm = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar alarmIn = Calendar.getInstance();
            // Month is already 0-based here, so Calendar.set takes it as is. For example, a visit
            // on day 10 at 09:30 with alarm_id 2 is set for day 7 at 09:30.
            alarmIn.set(year, month, day, hour_cal, minute_cal);
            alarmIn.add(Calendar.DATE, -(alarm_id + 1));
            AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, alarmIn.getTimeInMillis(), alarm);

            //１時間後再通知の設定
            Intent afterVisitIntent = new Intent(getApplicationContext(), ActivityAlarmReceiver.class);
            // For example, row id 7 uses request code 70000 for the follow-up alarm, set one hour
            // after the visit time; the alarm receiver gets this value in the RQ extra.
            int onehour_ID = id * 10000;
            afterVisitIntent.putExtra("RQ", onehour_ID); //10000倍して元のIDと被らないようにする
            // The MIME type is part of intent matching, so this follow-up PendingIntent stays
            // distinct from the reminder. The same type must be set again to cancel it.
            afterVisitIntent.setType("hoge");
            PendingIntent afterVisitAlarm = PendingIntent.getBroadcast(this, onehour_ID, afterVisitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar afterVisitTime = Calendar.getInstance();
            afterVisitTime.set(year, month, day, hour_cal, minute_cal);
            afterVisitTime.add(Calendar.HOUR_OF_DAY, 1);
            am.set(AlarmManager.RTC_WAKEUP, afterVisitTime.getTimeInMillis(), afterVisitAlarm);

            Logger.trace("Alarm_id" + onehour_ID);
            Logger.trace("set alarm");

        } else {
            PRAnalytics.getInstance().log("通院予定日", "通院予定日_通院アラーム_OFF", "");
            // AlarmManager.cancel matches on request code and intent fields, not extras, so a bare
            // intent with the same receiver and code finds the reminder set above.
            PendingIntent alarm = PendingIntent.getBroadcast(this, id, new Intent(getApplicationContext(), ActivityAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            am.cancel(alarm);
            // The after-visit notice is set with the reminder, so it goes with it.
            am.cancel(PendingIntent.getBroadcast(this, id * 10000, new Intent(getApplicationContext(), ActivityAlarmReceiver.class).setType("hoge"), PendingIntent.FLAG_UPDATE_CURRENT));
            Logger.trace("delete alarm");
        }
    }

    //データ削除
    public void deleteDB() {
        // Asks for confirmation first. OK deletes the row whose _id equals MODE, and the alarms
        // are cleared later in viewDialog's OK handler; Cancel only dismisses.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle("データを削除します");
        alertDialogBuilder.setMessage("この通院予定日を削除しますか？");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDatabase dbhe = AppDatabase.getInstance(TsuinScheduleActivity.this);
                SQLiteDatabase db = dbhe.getWritableDatabase();
                String where = "_id" + " = " + MODE;
                db.delete(AppDatabase.tb_name_schdule, where, null);
                viewDialog("データを削除しました。", "通院予定日を削除しました。");
            }
        });
        alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //DatePickerダイアログの表示
    public void showDatePickerDialog() {
        // The date picker opens on the current fields, and choosing a date chains straight into
        // the time picker; the date text is rebuilt only after a time is set.
        new DatePickerDialog(this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                year = y;
                month = m;
                day = d;

                showTimePickerDialog();
            }
        }, year, month, day).show();

    }

    //TimePickerダイアログの表示
    public void showTimePickerDialog() {
        new TimePickerDialog(this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int h, int m) {
                hour_cal = h;
                minute_cal = m;

                // For example, 9:05 is formatted as "09:05". The text shows month + 1 and the
                // weekday character looked up through setWeek.
                String sm = String.format("%02d:%02d", hour_cal, minute_cal);
                week = setWeek(year, month, day);

                date = year + "年" + (month + 1) + "月" + day + "日(" + ArrayDOW[week] + ") " + sm;
                displayListView1();
            }
        }, hour_cal, minute_cal, true).show();
    }

    /**
     * Returns Calendar.DAY_OF_WEEK (1 to 7) for the given 0-based month, used directly as an
     * ArrayDOW index.
     */
    private int setWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Copies the calendar into the working fields and rebuilds the date text and row. It is the
     * common entry used for seeding, importing and loading a row.
     */
    private void displayCalendarTime(Calendar cal) {
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);//１足さなければならない
        day = cal.get(Calendar.DATE);
        week = cal.get(Calendar.DAY_OF_WEEK);
        hour_cal = cal.get(Calendar.HOUR_OF_DAY);
        minute_cal = cal.get(Calendar.MINUTE);

        String sm = String.format("%02d:%02d", hour_cal, minute_cal);
        date = year + "年" + (month + 1) + "月" + day + "日(" + ArrayDOW[week] + ") " + sm;
        displayListView1();
    }

    //ダイアログ
    public void viewDialog(String title, String message) {
        // Only the message is set on the dialog; the title parameter is used only to decide what
        // OK does.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppData.DRAWING = true;
                // Branches on the title text, which is never shown (only the message is
                // shown). Titles passed by callers act as routing keys, so changing one of these
                // strings in a call changes where OK leads.
                if (title.equals("データを保存しました。")) {
                    if (import_time != 0) {
                        finish();
                    } else {
                        Intent intent = new Intent(TsuinScheduleActivity.this, CalendarActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (title.equals("データを削除しました。")) {
                    // The alarms for the deleted row are cancelled only once this notice is
                    // acknowledged; request codes MODE and MODE * 10000 (type "hoge") match the
                    // ones saveDB used.
                    Intent intent_cancel = new Intent(getApplicationContext(), ActivityAlarmReceiver.class);
                    PendingIntent alarm = PendingIntent.getBroadcast(TsuinScheduleActivity.this, MODE, intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.cancel(alarm);
                    Intent afterVisitCancel = new Intent(getApplicationContext(), ActivityAlarmReceiver.class).setType("hoge");
                    am.cancel(PendingIntent.getBroadcast(TsuinScheduleActivity.this, MODE * 10000, afterVisitCancel, PendingIntent.FLAG_UPDATE_CURRENT));
                    Logger.trace("delete alarm");
                    Intent intent = new Intent(TsuinScheduleActivity.this, CalendarActivity.class);
                    startActivity(intent);
                    finish();
                } else if (title.equals("病院・薬局情報を入力してください。")) {
                    Intent hospitalIntent = new Intent(getApplicationContext(), HospitalListActivity.class);
                    startActivity(hospitalIntent);
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only the person picker result is handled. The returned FAMILY value is stored, turned into a
     * display name and shown; a cancelled result leaves the current choice unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case INTENT_FAMILY:
                if (resultCode == RESULT_OK) {
                    Bundle data = intent.getExtras();
                    family = data.getString("FAMILY");
                    family_str = StringUtils.toDBName(family, this);
                    displayListView1();
                }
                break;
            default:
                break;
        }
    }

    // 病院リストダイアログ
    private void hospitalListDialog() {
        // The list comes from the stored hospital names. With none stored, a notice is shown
        // instead, and its OK opens HospitalListActivity. The OK here stores the name text and its
        // index, and hos_id seeds the next opening.
        final String[] item_list = StringUtils.getHospitalname(this);
        int size = item_list.length;

        if (size != 0) {
            // Seeded with the current index so OK without tapping an item keeps the current
            // choice; alarmDialog reuses checkedIndex and reseeds it the same way.
            checkedIndex = hos_id; // 選択

            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("病院・薬局を選択してください")
                    .setSingleChoiceItems(
                            item_list,
                            hos_id,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    checkedIndex = which;
                                }
                            })
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // いずれかのアイテムが選択されたときの処理
                                    hospital = item_list[checkedIndex];
                                    hos_id = checkedIndex;
                                    displayListView1();
                                }
                            })
                    .setNegativeButton(
                            "キャンセル",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        } else {
            viewDialog("病院・薬局情報を入力してください。", "病院・薬局情報を設定画面から入力してください。");
        }
    }

    // アラームリストダイアログ
    private void alarmDialog() {

        checkedIndex = alarm_id; // 選択

        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("お知らせ日を選択してください")
                .setSingleChoiceItems(
                        alarm_list,
                        alarm_id,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                checkedIndex = which;
                            }
                        })
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // いずれかのアイテムが選択されたときの処理

                                alarm_day = alarm_list[checkedIndex];
                                alarm_id = checkedIndex;
                                // The days-before row is redrawn with the new choice, and the
                                // choice is logged by index.
                                displayListView2();
                                sendAlarmGA(alarm_id);

                            }
                        }).setNegativeButton("キャンセル",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Logs one event per days-before index 0 to 2. Any other index logs nothing.
     */
    private void sendAlarmGA(int alarmId) {
        switch (alarmId) {
            case 0: {
                PRAnalytics.getInstance().log("通院予定日", "通院予定日_お知らせ_1日前", "");
                break;
            }
            case 1: {
                PRAnalytics.getInstance().log("通院予定日", "通院予定日_お知らせ_2日前", "");
                break;
            }
            case 2: {
                PRAnalytics.getInstance().log("通院予定日", "通院予定日_お知らせ_3日前", "");
                break;
            }
            default:
                break;
        }
    }

    // 戻るキーの時は画面遷移として扱う
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Marks a back press as an in-app move before normal handling, so the screen returned to
        // does not treat it as coming back from outside.
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppData.DRAWING = true;
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        // onStop clears DRAWING, so on restart the password screen opens unless some code set
        // DRAWING true while this activity was stopped. The flag is cleared again afterwards.
        super.onRestart();
        System.out.println("onRestart");

        if (!AppData.DRAWING) {
            System.out.println("パスワード画面へ");
            startActivity(new Intent(this, SettingPasswordActivity.class));
        }
        AppData.DRAWING = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clearing the flag here means any return counts as from outside unless an in-app move
        // sets it again.
        super.onStop();
        AppData.DRAWING = false;
    }
}
