/*
 * Builds the settings screen from five small ListViews, each filled from a list of row models and
 * given a click handler that logs to analytics and opens another activity. The family-count row
 * reads the family table directly, the report-period row reads shared preferences and the
 * other-items row reads the password switch, so each list shows the stored state at the time it is
 * built. The global AppData.DRAWING flag is set true on every in-app navigation or key event and
 * cleared on stop, and onRestart checks it to decide whether to open the password screen. fs_check
 * carries the first-launch state from the START extra through findViews to the back-key handling.
 */
package jp.lornelio.tsuin_note;

import Model.ModelSettingRow;
import Model.ModelSettingTextEtc;
import Model.ModelSettingTextRow;

import adapter.AdapterSettingEtc;
import adapter.AdapterSettingRow;
import adapter.AdapterSettingTextRow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.AppDatabase;
import core.Encryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener, AppConst {
    /**
     * id is overwritten on each loop pass in displayListView2, so afterwards it holds the id of
     * the last family row read.
     */
    int id, rowcount, del;
    /**
     * Written once per family row while counting, so after displayListView2 it holds the flag of
     * the last row read, or 0 if no row has been read yet.
     */
    public static int family_check;
    String relation, report_year, name;
    ImageButton tab_cal;
    ImageButton tab_repo;
    ImageButton tab_set;
    public static int password_flag;
    SharedPreferences pref;
    private final static String PRIVACY_URL       = "https://corp.health-notes.example//privacy-policy/";
    private final static String KIYAKU_URL        = "https://corp.health-notes.example/terms";
    //　初回起動時に飛ぶための変数
    int fs_check = 0;

    //　別アクティビティから受け取る
    private final int INTENT_SWITCH = 1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //page in
        PRAnalytics.getInstance().log("設定", "設定_表示", "");
        //-----------------------
        // トップバーとボトムバーを表示
        //-----------------------
        IncludeTopBar();
        IncludeBottomBar();
        findViews();


        // 家族リスト
        displayListView1();

        // 家族の人数
        displayListView2();

        // データの配信日
        displayListView3();

        // その他
        displayListView4();

        // アプリ外から取り込み
        displayListView5();

        // Marks that this screen went through its own setup. onStop clears the flag again and
        // onRestart checks it.
        AppData.DRAWING = true;

        // Send Analytics
        PRAnalytics.getInstance().log(getString(R.string.analytics_setting));
    }

    /** 家族リスト */
    private void displayListView1()
    {
        List<ModelSettingRow> rowList = new ArrayList<ModelSettingRow>();

        rowList.add(new ModelSettingRow(0, "家族リスト"));
        rowList.add(new ModelSettingRow(1, "病院・薬局リスト"));

        AdapterSettingRow dataAdapter = new AdapterSettingRow(this, R.layout.line_text_arrow, rowList);

        final ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppData.DRAWING = true;
                // Positions follow the order rows were added above: 0 opens the family list and 1
                // opens the hospital and pharmacy list.
                if (position == 0) {
                    // 家族リストへ移動
                    PRAnalytics.getInstance().log("設定", "設定_家族リスト", "");
                    Intent intent = new Intent(SettingActivity.this, FamilyListActivity.class);
                    // Started for a result so that onActivityResult can rebuild the family count
                    // row when this screen finishes with RESULT_OK.
                    startActivityForResult(intent, INTENT_SWITCH);
                }
                else if (position == 1) {
                    // 病院リストへ移動
                    PRAnalytics.getInstance().log("設定", "設定_病院薬局リスト", "");
                    Intent intent = new Intent(SettingActivity.this, HospitalListActivity.class);
                    startActivity(intent);
                }
                else if (position == 2) {
                    // 予定取り込み画面へ移動
                    PRAnalytics.getInstance().log("設定", "設定_予定取り込み", "");
                    Intent intent = new Intent(SettingActivity.this, CalendarImportActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /** アプリ外から取り込み */
    private void displayListView5()
    {
        List<ModelSettingRow> rowList = new ArrayList<ModelSettingRow>();

        rowList.add(new ModelSettingRow(0, "アプリ外からの予定の取り込み"));

        AdapterSettingRow dataAdapter = new AdapterSettingRow(this, R.layout.line_text_arrow, rowList);

        final ListView listView = (ListView) findViewById(R.id.listView5);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppData.DRAWING = true;
                if (position == 0) {
                    // 予定取り込み画面へ移動
                    PRAnalytics.getInstance().log("設定", "設定_予定取り込み", "");
                    Intent intent = new Intent(SettingActivity.this, CalendarImportActivity.class);
                    // INTENT_IMPORT_2 tells CalendarImportActivity it was opened from this settings row.
                    intent.putExtra(CalendarImportActivity.KEY_INTENT_CALENDAR_IMPORT, CalendarImportActivity.INTENT_IMPORT_2);
                    startActivity(intent);
                }
            }
        });
    }

    /** 家族の人数 */
    private void displayListView2()
    {
        List<ModelSettingTextRow> rowList = new ArrayList<ModelSettingTextRow>();
        // 家族のデータを持ってくる
        SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
        String sql = "select * from " + AppDatabase.tb_name_family + ";";
        SQLiteCursor cursor = null;
        int count = 0;

        try {
            // select * is used, so the column indexes read below follow the family table's column
            // order.
            cursor = (SQLiteCursor) db.rawQuery(sql, null);
            int row_num = cursor.getCount();
            // On an empty table row_num is 0, the loop body never runs and the row shows a count
            // of 0.
            cursor.moveToFirst();

            //データの数だけ表示する。
            for (int i = 0; i < row_num; i++) {
                id = cursor.getInt(0);
                // Only rows whose column 4 holds 1 are counted. For example, three rows holding 1,
                // 0 and 1 give count 2, so the row text becomes 現在2人分.
                family_check = cursor.getInt(4);
                if (family_check == 1) {
                    count++;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            // On a query error the count keeps whatever had been added so far, and the row is
            // still built and shown.
            Log.e("ERROR", e.toString());
        }

        rowList.add(new ModelSettingTextRow(0, "現在" + count + "人分", "変更"));
        AdapterSettingTextRow dataAdapter = new AdapterSettingTextRow(this, R.layout.line_text_text_arrow, rowList);

        final ListView listView = (ListView) findViewById(R.id.listView2);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppData.DRAWING = true;
                // 家族の表示非表示設定画面へ移動
                Intent intent = new Intent(SettingActivity.this, FamilySwitchActivity.class);
                // Uses the same request code as the family list, so returning with RESULT_OK from
                // either screen re-runs displayListView2.
                startActivityForResult(intent, INTENT_SWITCH);
            }
        });
    }

    /** データの配信日 */
    private void displayListView3()
    {
        List<ModelSettingTextRow> rowList = new ArrayList<ModelSettingTextRow>();

        // Must run before the next line, because it fills report_year, which becomes the row's
        // text.
        setReportTerm();
        rowList.add(new ModelSettingTextRow(0, report_year, "変更"));

        AdapterSettingTextRow dataAdapter = new AdapterSettingTextRow(this, R.layout.line_text_text_arrow, rowList);

        final ListView listView = (ListView) findViewById(R.id.listView3);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppData.DRAWING = true;
                PRAnalytics.getInstance().log("設定", "設定_送信準備", "");
                Intent intent = new Intent(SettingActivity.this, SettingEmailActivity.class);
                // INTENT_EMAIL_3 tells SettingEmailActivity it was opened from this settings row.
                intent.putExtra(SettingEmailActivity.KEY_INTENT_EMAIL, SettingEmailActivity.INTENT_EMAIL_3);
                startActivity(intent);
            }
        });
    }

    /** その他 */
    private void displayListView4()
    {
        List<ModelSettingTextEtc> rowList = new ArrayList<ModelSettingTextEtc>();

        int check_flag = Encryptor.loadPassSwitch(getApplicationContext());
        boolean passwordOn;

        // Only the exact value 1 shows the password row as switched on. Any other stored value
        // shows it as off.
        if (check_flag == 1) {
            passwordOn = true;
        } else {
            passwordOn = false;
        }

        rowList.add(new ModelSettingTextEtc(0, "確定申告について", false));
        rowList.add(new ModelSettingTextEtc(1, "パスワード設定", passwordOn));
        rowList.add(new ModelSettingTextEtc(2, "アプリガイド", false));
        rowList.add(new ModelSettingTextEtc(3, getString(R.string.kiyaku_title), false));
        rowList.add(new ModelSettingTextEtc(4, getString(R.string.privacy_title), false));
        rowList.add(new ModelSettingTextEtc(5, getString(R.string.qa_title), false));
        AdapterSettingEtc dataAdapter = new AdapterSettingEtc(this, R.layout.line_text_check_image_arrow, rowList);

        final ListView listView = (ListView) findViewById(R.id.listView4);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppData.DRAWING = true;
                // Cases match the ids given to the rows above.
                switch (position) {
                    case 0:
                        PRAnalytics.getInstance().log("設定", "設定_確定申告について", "");
                        Intent infoIntent = new Intent(SettingActivity.this, InfoActivity.class);
                        infoIntent.putExtra("INFO_MODE", 0);
                        startActivity(infoIntent);
                        break;
                    case 2:
                        Intent guideIntent = new Intent(SettingActivity.this, AppGuideActivity.class);
                        startActivity(guideIntent);
                        break;
                    case 3:
                        Intent kiyaku = new Intent(SettingActivity.this, LornelioActivity.class);
                        // The web screen receives the fixed terms address, an empty title and the
                        // theme resource id as extras.
                        kiyaku.putExtra("url", KIYAKU_URL);
                        kiyaku.putExtra("title", "");
                        kiyaku.putExtra("theme", R.style.MyWebActivity);
                        startActivity(kiyaku);
                        break;
                    case 4:
                        Intent privacy = new Intent(SettingActivity.this, LornelioActivity.class);
                        // Same extras as the terms row, but with the privacy policy address.
                        privacy.putExtra("url", PRIVACY_URL);
                        privacy.putExtra("title", "");
                        privacy.putExtra("theme", R.style.MyWebActivity);
                        startActivity(privacy);
                        break;
                    case 5:
                        // Q_AND_A builds the address at tap time, so the device details it sends
                        // are read when the row is tapped.
                        Q_AND_A(view);
                        break;
                }
            }
        });
    }

    /** トップのバーを表示します */
    private void IncludeTopBar() {
        LinearLayout inc_up = (LinearLayout) findViewById(R.id.include_layout);

        LayoutInflater myinflater = (LayoutInflater) this
                .getApplicationContext().getSystemService(
                        LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and then added to the placeholder layout. The title text is set
        // on the inflated copy before it is attached.
        LinearLayout inc_up_back = (LinearLayout) myinflater.inflate(
                R.layout.include_upbar_title, null);
        TextView title = (TextView) inc_up_back.findViewById(R.id.TextCENTER);
        title.setText("設定");
        inc_up.addView(inc_up_back);
    }

    /** ボトムバーを表示します */
    private void IncludeBottomBar() {
        LinearLayout inc_bo = (LinearLayout) findViewById(R.id.include_layout2);

        LayoutInflater myinflater = (LayoutInflater) this
                .getApplicationContext().getSystemService(
                        LAYOUT_INFLATER_SERVICE);

        // Holds the bottom tab bar; findViews later looks up its tab buttons through the activity,
        // so this must run first.
        LinearLayout inc_bo_back = (LinearLayout) myinflater.inflate(
                R.layout.include_bottom_on_setting, null);
        inc_bo.addView(inc_bo_back);
    }

    private void setReportTerm(){
        SharedPreferences pref = getSharedPreferences(
                "Tsuinnote", Activity.MODE_PRIVATE);
        // When no period has been saved under YEAR, the row shows this prompt text instead.
        report_year = pref.getString("YEAR", "期間を指定できます");
    }
    protected void findViews() {
        tab_cal = (ImageButton) findViewById(R.id.tab_calendar);
        tab_repo = (ImageButton) findViewById(R.id.tab_report);
        tab_set = (ImageButton) findViewById(R.id.tab_setting);
        tab_cal.setOnClickListener(this);
        tab_repo.setOnClickListener(this);
        tab_set.setOnClickListener(this);

        // 初期起動時のフラグをみる
        if (fs_check == 0) {
            fs_check = getIntent().getIntExtra("START", 0);
        }
        if (fs_check == 1) {
            // The toast shows only when the START extra was 1, marking the end of first-time
            // setup.
            Toast.makeText(this, "初期設定が完了しました！", Toast.LENGTH_LONG).show();
            fs_check = -1;
        }

        pref = getSharedPreferences("Tsuinnote", MODE_PRIVATE);
    }

    // 下のアイコンを設定
    @Override
    public void onClick(View v) {
        AppData.DRAWING = true;

        // Each tab starts its screen with ACTION_VIEW. DRAWING was set just above, so the coming
        // stop and restart are treated as in-app navigation.
        switch (v.getId()) {
            // 各アイコンでおこなうイベントの処理：　画面の遷移
            case R.id.tab_calendar:
                Intent cal = new Intent(v.getContext(), CalendarActivity.class);
                cal.setAction(Intent.ACTION_VIEW);
                startActivity(cal);
                break;
            case R.id.tab_report:
                Intent rep = new Intent(v.getContext(), ReportActivity.class);
                rep.setAction(Intent.ACTION_VIEW);
                startActivity(rep);
                break;
            case R.id.tab_setting:
                Intent set = new Intent(v.getContext(), SettingActivity.class);
                set.setAction(Intent.ACTION_VIEW);
                startActivity(set);
                break;
            default:
                break;
        }
    }

    /*
     * 他の画面から戻ってきた時に動く処理を記載する。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode = INTENT_SWITCH かつ　okが押されていたら家族の人数をもう一度読み込む
        if (resultCode == RESULT_OK && requestCode == INTENT_SWITCH) {
            displayListView2();
        }
    }

    /*
     * 初期設定中にバックボタンを無効にさせる。
     */
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Any key event, whatever its action, marks the app as in use, so a later restart caused
        // by it does not open the password screen.
        AppData.DRAWING = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Only after the first-setup toast, pressing back moves the whole task to the
                    // background rather than finishing this screen, so the user cannot step back
                    // into setup. Returning true consumes the key. In every other case the default
                    // handling runs.
                    if (fs_check == -1) {
                        // Backボタンが押された時の処理はここに記述
                        moveTaskToBack(true);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onResume() {
        super.onResume();
        onCreate(null);
    }

    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart");
        // DRAWING is false when nothing has set it since onStop cleared it, so a restart with no
        // in-app action in between opens the password screen.
        if (AppData.DRAWING == false) {
            System.out.println("パスワード画面へ");
            Intent intent = new Intent(this, SettingPasswordActivity.class);
            startActivity(intent);
        }
        // Cleared after the check so that the next restart needs a fresh in-app action to skip the
        // password screen.
        AppData.DRAWING = false;
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        // Clearing here is what makes a return from the background fall into the password check in
        // onRestart.
        AppData.DRAWING = false;
    }

    public void Q_AND_A(View v) {
        String url = getQAUrl("tsuin", "tsuin@health-notes.example");
        // getQAUrl returns null only when the text encoding fails, and then no screen opens.
        if( url != null ) {
            Intent qa = new Intent(this, LornelioActivity.class);
            qa.putExtra("url", url);
            qa.putExtra("title", getString(R.string.qa_title));
            qa.putExtra("theme", R.style.MyWebActivity);
            startActivity(qa);
        }
    }


    public String getQAUrl(String appName, String mailAddress) {
        String QA_URL = "https://www.health-notes.example/lp/app_qa?appName=";

        try {
            // The result is the base address ending in appName=tsuin, then &address= with the
            // encoded mail address, then &deviceInfo= with the encoded device text. URLEncoder
            // turns spaces into + and newlines into %0A, so "AppName: X" becomes AppName%3A+X.
            return String.format("%s&%s&%s",
                    QA_URL + appName,
                    "address="    + URLEncoder.encode(mailAddress, "UTF-8"),
                    "deviceInfo=" + URLEncoder.encode(getDeviceInfo(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getDeviceInfo() {
        // Stays 0 if the package lookup throws, so the report then shows AppVersion: 0.
        int version = 0;
        PackageManager pkgManager = getPackageManager();
        try {
            PackageInfo packageInfo = pkgManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Starts with two newlines, then gives one labelled line each for the app name, the
        // version code, the device model and the SDK level.
        return "\n\n" +
                "AppName: "    + getString(R.string.app_name) +"\n" +
                "AppVersion: " + version +"\n" +
                "Device: "     + Build.MODEL + "\n" +
                "OSVersion: "  + Build.VERSION.SDK_INT + "\n";
    }

}
