/*
 * Shows a three-page guide, with count (0 to 2) as the current page; each page takes its text from
 * the guide string array and its picture from a fixed drawable. Page changes redraw the screen by
 * calling onCreate again, which reruns the first-start check, rebuilds both bars and logs the
 * screen to analytics again. When started with the START extra set to 1, the guide runs in
 * first-start mode: the tab bar and the first page's back button are hidden, the hardware back key
 * pages backwards, and finishing opens HospitalListActivity. The static AppData.DRAWING flag is
 * set before in-app moves, cleared in onStop and checked in onRestart, so a return from outside
 * goes to the password screen.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;

public class AppGuideActivity extends Activity implements View.OnClickListener, AppConst {
    ImageButton tab_cal;
    ImageButton tab_repo;
    ImageButton tab_set;
    TextView guide;
    ImageView guide_image;
    /**
     * 1 when launched with START = 1 (first-start mode); reread from the intent on every onCreate,
     * including redraws.
     */
    int first_start_flag = 0;
    int first_del = 0;
    /**
     * Current page index; every handler that changes it keeps it within 0 to 2.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        // Must run before the bars are built, because both read first_start_flag to hide the back
        // button and the tab bar.
        this.firstStartIntent();         //FirstStart判定
        IncludeBottomBar();
        this.findViews();
        IncludeTopBar ();
        this.setTextSystem();
        PRAnalytics.getInstance().log(getString(R.string.analytics_app_guide));
    }

    private void setTextSystem(){
        Resources res = getResources();
        String[] texts = res.getStringArray(R.array.guide);
        // Guards the array index; with count out of range, no text or image is set.
        if (count >= 0 && count <= 2) {
            guide.setText(texts[count]);
            guide_image.setImageDrawable(null);
            switch (count) {
                case 0: {
                    guide_image.setImageResource(R.drawable.ss01);
                    break;
                }
                case 1: {
                    guide_image.setImageResource(R.drawable.ss02);
                    break;
                }
                case 2: {
                    guide_image.setImageResource(R.drawable.ss03);
                    break;
                }
            }
        }
    }

    /* FirstStart判定 非表示判定*/
    public void firstStartIntent(){
        first_start_flag = getIntent().getIntExtra("START", 0);
        // In first-start mode, once the stored START preference is no longer 1, the guide is
        // skipped and SettingActivity opens in first-start mode instead.
        if(!this.firstStart() && first_start_flag == 1){
            Intent nextIntent = new Intent(this, SettingActivity.class);
            nextIntent.putExtra("START", 1);
            AppData.DRAWING = true;
            startActivity(nextIntent);
            finish();
        }
    }

    /* FirstStart Check */
    private Boolean firstStart(){
        SharedPreferences data = getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
        Boolean first_start = false;

        // A missing START preference counts as 1, so a store with no START entry is treated as a
        // first start.
        int start = data.getInt("START", 1);
        if (start == 1) {
            first_start = true;
        }

        return first_start;
    }

    private void firstcount(){
        SharedPreferences data = getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        // Records in the "Tsuinnote" preferences that the guide was completed; commit writes
        // synchronously before the next activity is started.
        editor.putInt("FIR_COUNT", 1);
        editor.commit();
    }

    private void IncludeTopBar () {
        LinearLayout ll = (LinearLayout) findViewById(R.id.include_layout);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.include_upbar_buttons, null);
        TextView centerText = (TextView) layout.findViewById(R.id.TextCENTER);
        if (count >= 0 && count <= 2) {
            // Page indicator; for example, count 1 shows "2/3".
            centerText.setText((count + 1) + "/3");
        }
        //左ボタンイベント
        Button backButton = (Button) layout.findViewById(R.id.ButtonLEFT);
        backButton.setText("戻る");
        if (count == 0 && first_start_flag == 1) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back one page and redraws it by calling onCreate again; the first
                    // page closes the guide.
                    if(count == 0){
                        finish();
                    } else if(count >= 1 && count <= 2){
                        count --;
                        onCreate(null);
                    }
                }});

        Button nextButton = (Button) layout.findViewById(R.id.ButtonRIGHT);
        nextButton.setText("次へ");
        if(count == 2){
            nextButton.setText("完了");
        }
        nextButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.DRAWING = true;
                // Finishing the last page in first-start mode records FIR_COUNT and moves on to
                // HospitalListActivity, still passing START = 1.
                if(count == 2 && first_start_flag == 1){
                    Intent nextIntent = new Intent(AppGuideActivity.this, HospitalListActivity.class);
                    nextIntent.putExtra("START", 1);
                    firstcount();
                    startActivity(nextIntent);
                    finish();
                    return;
                }
                else if(count==2){
                    finish();
                    return;
                }
                // From page 0 or 1 the page advances and the screen is redrawn; for example, count
                // 1 becomes 2, whose next button then reads 完了.
                if(count >= 0 && count <= 1){
                    count++;
                }
                if(count >= 0 && count <= 2){
                    onCreate(null);
                }
             }});
        ll.addView(layout);
    }

    /** Bottom_Bar */
    private void IncludeBottomBar(){
        // The whole container is hidden in first-start mode, so the tabs cannot lead away from the
        // guide.
        LinearLayout ll = (LinearLayout)findViewById(R.id.include_layout2);
        LinearLayout layout = (LinearLayout) ((LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.include_bottom_on_setting, null);
        ll.addView(layout);
        if (first_start_flag == 1) {
            ll.setVisibility(View.GONE);
        }
    }

    protected void findViews (){
        //下タブバーのボタン
        tab_cal = (ImageButton)findViewById(R.id.tab_calendar);
        tab_repo = (ImageButton)findViewById(R.id.tab_report);
        tab_set = (ImageButton)findViewById(R.id.tab_setting);
        guide = (TextView) findViewById(R.id.guide_text);
        guide_image = (ImageView) findViewById(R.id.guide_image);

        tab_cal.setOnClickListener(this);
        tab_repo.setOnClickListener(this);
        tab_set.setOnClickListener(this);
    }

    //下タブにiconクリックで各画面遷移
    @Override
    public void onClick(View v) {
        // Set before any tab opens another screen, so the onStop and onRestart pair treats the
        // move as in-app.
        AppData.DRAWING = true;
        Intent i;
        switch (v.getId()) {
        //カレンダー
        case R.id.tab_calendar: {
                i = new Intent(v.getContext(), CalendarActivity.class);
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);
                break;
            }
        //レポート
        case R.id.tab_report: {
            i = new Intent(v.getContext(), ReportActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);
            break;
            }
        //設定
        case R.id.tab_setting:{
            i = new Intent(v.getContext(), SettingActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);
            break;
            }
        }
    }

    //FirstStart判定:戻るボタタップ無効
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, of any kind, marks the moment as in-app for the password check in
        // onRestart.
        AppData.DRAWING = true;
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // Back is taken over only in first-start mode: it pages backwards like the on-screen
            // back button and closes the guide from page 0. Outside first-start mode, back keeps
            // its default handling.
            if(first_start_flag == 1) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK: {
                        if(count == 0) {
                            finish();
                            return true;
                        }
                        if(count >= 1 && count <= 2){
                            count --;
                        }
                        if(count >= 0 && count <= 2){
                            onCreate(null);
                        }
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop, so unless something sets it again before the activity returns,
        // onRestart opens the password screen.
        AppData.DRAWING = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart");
        // A false flag means the activity came back without an in-app move having set the flag, so
        // the password screen is started over the guide.
        if(!AppData.DRAWING){
            System.out.println("パスワード画面へ");
            Intent intent = new Intent(this, SettingPasswordActivity.class);
            startActivity(intent);
        }
        // Reset after the check, so the next stop and restart is judged afresh.
        AppData.DRAWING=false;
    }
}
