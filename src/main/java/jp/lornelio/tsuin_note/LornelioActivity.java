/*
 * Hosts a PRWebView page whose URL, title, body data, title font and theme come from Intent
 * extras. The back key and, depending on the theme, the left title button go through back(), which
 * first closes the progress overlay, then steps back in web history, and finishes only when
 * neither applies. The overlay is inflated once in initProgress, and the page callbacks switch its
 * contents between loading and complete. The theme's webLeftType and webMode booleans decide
 * whether the left button finishes at once and whether a redirect calls back().
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.util.Util;

import core.AppData;

import com.fenvelin.library.view.PRWebView;

public class LornelioActivity extends Activity  implements PRWebView.Listener {
	/**
	 * Page loaded when no INTENT_URL extra is given.
	 */
	static String URI = "https://notes-app.example/";
	/**
	 * Keys of the Intent extras read in onCreate.
	 */
	public final static String INTENT_TITLE = "title";
	public final static String INTENT_DATA = "data";
	public final static String INTENT_URL = "url";
	public final static String INTENT_FONT = "font";
	public final static String INTENT_THEME = "theme";
	public final static int INTENT_REQUEST = 1000;

	protected PRWebView webView = null;
	protected View ProgressDialog = null;
	protected String title = "";

	private TextView titleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData.DRAWING = true;
		// Must come before setContentView so the layout inflates with this theme; the theme also
		// supplies the webLeftType and webMode attributes read later.
		setTheme(getIntent().getIntExtra(INTENT_THEME, R.style.MyWebActivity));
		setContentView(R.layout.activity_lornelio);

		webView = (PRWebView)findViewById(R.id.pr_web);
		initProgress();

		// タイトルバーつくる
		titleView = (TextView)findViewById(R.id.pr_title);
		TextView leftView = (TextView)findViewById(R.id.pr_left);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The theme attribute names a boolean resource; true makes the left button close
				// the screen at once, false steps back one level as the back key does.
				if(getResources().getBoolean(Util.getResourseIdFromTheme(LornelioActivity.this, R.attr.webLeftType))){
					AppData.DRAWING = true;
					finish();
				} else {
					back();
				}
			}
		});

		webView.setListener(this);

		String title = getIntent().getStringExtra(INTENT_TITLE);
		if(title != null){
			titleView.setText(title);
			this.title = title;
		}

		String url = getIntent().getStringExtra(INTENT_URL);
		if(url == null){
			url = URI;
		}

		//body用のデータ設定
		String data = getIntent().getStringExtra(INTENT_DATA);
		// Set before loadUrl; a missing extra passes null.
		webView.setmData(data);

		webView.loadUrl(url);

		//titlebar用のフォント設定
		String fontPath = getIntent().getStringExtra(INTENT_FONT);
		// The path is relative to the app's assets, and both title bar views get the same
		// typeface.
		if(fontPath != null){
			titleView.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
			leftView.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
		}
		PRAnalytics.getInstance().log(getString(R.string.analytics_webview));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Every result is handed to the web view, whatever its request code.
		webView.showImage(requestCode, resultCode, imageReturnedIntent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// The press is consumed with no action and back() runs on any other action, normally
			// the release, so one press steps back once.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				return true;
			}

			back();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {
		// Changes only the overlay's contents, not whether it is shown.
		findViewById(R.id.pr_right).setVisibility(View.VISIBLE);
		((TextView)ProgressDialog.findViewById(R.id.progress_title)).setText(R.string.web_progress_title);
		ProgressDialog.findViewById(R.id.progress_progress).setVisibility(View.VISIBLE);
		ProgressDialog.findViewById(R.id.progress_complete).setVisibility(View.GONE);
		ProgressDialog.findViewById(R.id.progress_close).setVisibility(View.GONE);
	}

	@Override
	public void onPageFinishedLogic(WebView view, String url) {
		findViewById(R.id.pr_right).setVisibility(View.GONE);
		((TextView)ProgressDialog.findViewById(R.id.progress_title)).setText(R.string.web_progress_complete_title);
		ProgressDialog.findViewById(R.id.progress_progress).setVisibility(View.GONE);
		ProgressDialog.findViewById(R.id.progress_complete).setVisibility(View.VISIBLE);
		ProgressDialog.findViewById(R.id.progress_close).setVisibility(View.VISIBLE);
	}


	@Override
	public void onRedirect(String url, boolean isMarket) {
		// With webMode true every redirect steps back, whatever isMarket says.
		if(getResources().getBoolean(Util.getResourseIdFromTheme(this, R.attr.webMode))){
			back();
		}
	}

	private void initProgress(){
		// Inflated with no parent, so its layout params are set by hand to fill the screen.
		ProgressDialog = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		ProgressDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ProgressDialog.findViewById(R.id.progress_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog.setVisibility(View.INVISIBLE);

			}
		});

		((ViewGroup)findViewById(android.R.id.content)).addView(ProgressDialog);
		// Added to the content view but starts GONE; the close button later only makes it
		// INVISIBLE.
		ProgressDialog.setVisibility(View.GONE);
	}

	protected void back(){
		// Order matters: a visible overlay is closed first, then web history is used, and only
		// when there is no history does the screen finish.
		if(ProgressDialog.getVisibility() == View.VISIBLE){
			ProgressDialog.setVisibility(View.INVISIBLE);
		} else if (webView.canGoBack()){
			webView.goBack();
		}else{
			AppData.DRAWING = true; //バックボタンが押された場合、パスワード画面は中断しない
			finish();
		}
	}

	/**
	 * Keeps the title field in step with the shown text; it takes a String, so it is an overload
	 * beside Activity's setTitle(CharSequence).
	 */
	public void setTitle(String title){
		titleView.setText(title);
		this.title = title;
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
		// Unlike InfoActivity, the flag is left true here; onStop clears it again.
		AppData.DRAWING = true;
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
