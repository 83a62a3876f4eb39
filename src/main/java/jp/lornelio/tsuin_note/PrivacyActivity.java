/*
 * Shows the privacy policy page in a WebView under a title bar and the tab bar, and sends links
 * with schemes other than http and https to outside apps. Tab, title and back key exits set the
 * shared AppData.DRAWING flag, and onRestart opens the password screen when the flag is false.
 * Opening an outside app also sets DRAWING_Email, which onStop uses up in place of clearing
 * DRAWING.
 */
package jp.lornelio.tsuin_note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.AppData;

public class PrivacyActivity extends Activity implements View.OnClickListener {

	//カスタムのタブボタン3つを定義
	ImageButton tab_cal;
	ImageButton tab_repo;
	ImageButton tab_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		IncludeTopBar();		  //上位置のバーを生成
		IncludeBottomBar();		  //下位置のバーを生成
		findViews();	        // レイアウト上のViewと紐付け

		//WebView生成
		WebViewCreate();
 	}

	@SuppressLint("SetJavaScriptEnabled")
	private void WebViewCreate() {
		WebView myWebView = (WebView) findViewById(R.id.webView1);
		//http/https以外のURLは外部アプリで開く
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning false lets the WebView load http and https links itself; any other
				// scheme, such as mailto:, goes to an outside app and returns true so the WebView
				// does not load it.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				//外部アプリで開く
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				AppData.DRAWING = true;
				AppData.DRAWING_Email = true;
				// If no installed app handles the scheme, startActivity throws
				// ActivityNotFoundException.
				startActivity(intent);

				return true;
			}
		});
		//URLを読み込む
		myWebView.loadUrl("https://notes-app.example/about/privacy");
		// Wide viewport with overview mode fits the page width to the screen, and built-in zoom
		// lets the user scale it.
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setVerticalScrollbarOverlay(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
	}

	private void IncludeTopBar() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.include_layout) ;

		LayoutInflater inflater;
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//インフレータでレイアウトを取り出して、レイアウトに追加
		LinearLayout upBar = (LinearLayout) inflater.inflate(R.layout.include_upbar_left_button, null);

		//タイトルにテキストをセット
		TextView textCenter = (TextView) upBar.findViewById(R.id.TextCENTER);
		// setTextSize in pixel units needs the dp value converted first.
		textCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(11));
		textCenter.setText("プライバシーポリシー");

		 //左上のボタン
		Button left_btn = (Button)upBar.findViewById(R.id.ButtonLEFT);
		left_btn.setText("戻る");
		left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppData.DRAWING = true;
		 		finish();
		    }
		  });

		mLayout.addView(upBar);
	}

	private void IncludeBottomBar() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.include_layout2) ;

		LayoutInflater inflater;
			inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//インフレータでレイアウトを取り出して、レイアウトに追加
		LinearLayout bottomBar = (LinearLayout) inflater.inflate(R.layout.include_bottom_on_setting, null);

		mLayout.addView(bottomBar);
	}

	protected void findViews() {
		tab_cal = (ImageButton)this.findViewById(R.id.tab_calendar);
		tab_repo = (ImageButton)this.findViewById(R.id.tab_report);
		tab_set = (ImageButton)this.findViewById(R.id.tab_setting);
		// Only the three tabs are wired, so onClick handles no other views.
		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Set before any tab starts its screen; onStop then clears it unless DRAWING_Email is
		// pending.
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
		}
	}
	/**
	 * dpをpxに変換。
	 */
	private int dp(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 11 dp at density 1.5 is 16.5, which Math.round turns
		// into 17.
		return Math.round(dp * density);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Set for the press and the release alike; default handling then finishes the screen.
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
		// An outside app started from here sets DRAWING_Email, which keeps DRAWING through this
		// stop, so the return from it asks no password.
		if(AppData.DRAWING_Email){
			AppData.DRAWING_Email = false;
		}else{
			AppData.DRAWING = false;
		}
	}
}
