/*
 * Shows one help text chosen by the INFO_MODE extra, with a matching title bar, a tab bar to the
 * other main screens and a button that opens an outside web page. onCreate reads MODE and the
 * START flag before building the bars, because the top bar takes its title and analytics label
 * from MODE and the bottom bar hides itself when START is 1. The shared static flag
 * AppData.DRAWING decides whether coming back to this screen opens the password screen: each
 * button and the back key set it before leaving, onStop clears it, and onRestart checks it.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;

public class InfoActivity extends Activity implements View.OnClickListener,AppConst {

	//画面の状態遷移
	int MODE = 0;

	//カスタムのタブボタン3つを定義
	ImageButton tab_cal;
	ImageButton tab_repo;
	ImageButton tab_set;

	TextView info_text;
	Button link_button;

	/**
	 * Holds the START extra; 1 hides the bottom tab bar, and any other value, including the
	 * default 0, leaves it shown.
	 */
	int first_start_flag = 0;

	SharedPreferences  pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		 //起動時のIntentを扱う
		Intent intent = getIntent();
		MODE = intent.getIntExtra("INFO_MODE", 0);
		firstStartIntent();		  //初期起動画面だったらフラグをセットする
		IncludeTopBar();		 //上位置のバーを生成
		IncludeBottomBar();		 //下位置のバーを生成

		// Must run before setTextInfo, which writes to the info_text field assigned here.
		findViews();	 // レイアウト上のViewと紐付け
		setTextInfo();	 //表示するテキスト情報を設定する
 	}


	private void setTextInfo() {
		//表示テキストの設定
		Resources res = getResources();
		String[] info = res.getStringArray(R.array.info);
		// MODE indexes the array directly, e.g. MODE 2 shows info[2], so the array needs at least
		// MODE + 1 entries.
		info_text.setText(info[MODE]);
 	}

	public void firstStartIntent() {
		  //起動時のIntentを扱う
		Intent intent = getIntent();
		first_start_flag = intent.getIntExtra("START", 0);
	}

	private void IncludeTopBar() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.include_layout) ;

		LayoutInflater inflater;
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//インフレータでレイアウトを取り出して、レイアウトに追加
		LinearLayout upBar = (LinearLayout) inflater.inflate(R.layout.include_upbar_left_button, null);

		//タイトルにテキストをセット
		TextView textCenter = (TextView) upBar.findViewById(R.id.TextCENTER);

		//画面ごとに操作を変える
		String analytics_label ="";
		// Each case pairs a title with a label, e.g. MODE 3 sets the fourth title and logs
		// analytics_info_4; a MODE outside 0 to 4 keeps the inflated title text.
		switch(MODE) {
		case 0:
			textCenter.setText("確定申告について");
		 	analytics_label = getString(R.string.analytics_info_1);
			break;
		case 1:
			textCenter.setText("医療費について");
		 	analytics_label = getString(R.string.analytics_info_2);
			break;
		case 2:
			textCenter.setText("交通費について");
		 	analytics_label = getString(R.string.analytics_info_3);
			break;
		case 3:
			textCenter.setText("続柄について");
		 	analytics_label = getString(R.string.analytics_info_4);
			break;
		case 4:
			textCenter.setText("医療費区分について");
		 	analytics_label = getString(R.string.analytics_info_5);
			break;
		}

		 //左上のボタン
		Button left_btn = (Button)upBar.findViewById(R.id.ButtonLEFT);
		left_btn.setText("戻る");
		// Setting DRAWING before finish lets the screen returned to see the flag in its onRestart,
		// which runs before this screen's onStop clears it.
		left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppData.DRAWING = true;
		 		finish();
		    }
		  });

		mLayout.addView(upBar);

		//アナリティクス
		PRAnalytics.getInstance().log(analytics_label);
	}

	private void IncludeBottomBar() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.include_layout2) ;

		LayoutInflater inflater;
			inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//インフレータでレイアウトを取り出して、レイアウトに追加
		LinearLayout bottomBar = (LinearLayout) inflater.inflate(R.layout.include_bottom_on_setting, null);

		mLayout.addView(bottomBar);

		//初期起動時は、ボトムバーを非表示にする
		if(first_start_flag == 1) {
			// GONE rather than INVISIBLE, so the hidden bar takes no space.
			mLayout.setVisibility(View.GONE);
		}
	}

	protected void findViews() {
		tab_cal = (ImageButton)this.findViewById(R.id.tab_calendar);
		tab_repo = (ImageButton)this.findViewById(R.id.tab_report);
		tab_set = (ImageButton)this.findViewById(R.id.tab_setting);

		info_text = (TextView)findViewById(R.id.info_text);
		link_button = (Button)findViewById(R.id.link_button);

		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);
		link_button.setOnClickListener(this);

		//医療費区分のみボタンを透過する
		if(MODE==4) {
			link_button.setVisibility(View.INVISIBLE);
		}else {
			link_button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Set before the switch, so it is true for every button here, the outside link included;
		// onStop clears it again once this screen is hidden.
		AppData.DRAWING = true;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tab_calendar:  //カレンダーボタンを押した時
			intent = new Intent(v.getContext(),CalendarActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		case R.id.tab_report:  //レポートボタンを押した時
			intent = new Intent(v.getContext(),ReportActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		case R.id.tab_setting:  //設定ボタンを押した時
			intent = new Intent(v.getContext(),SettingActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		// Opens a fixed outside web page through ACTION_VIEW, so the system picks the app that
		// shows it.
		case R.id.link_button:
			String URL= "http://www.nta.go.jp/tetsuzuki/shinkoku/shotoku/kakutei.htm";
			Uri linkUri = Uri.parse(URL);
			Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
			startActivity(linkIntent);
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for both the press and the release of the back key; either way default handling
		// follows and finishes this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppData.DRAWING = true; //バックボタンが押された場合、パスワード画面は中断しない
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");

		//設定画面のパスワードチェック
		if (!AppData.DRAWING)
		{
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
		super.onStop();
		AppData.DRAWING = false;
	}
}
