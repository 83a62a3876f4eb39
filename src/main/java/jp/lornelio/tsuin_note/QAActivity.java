/*
 * Lets the user send a question by email: a spinner picks the topic, a text field holds the
 * message, and the title bar's right button runs SubmitObject. SubmitObject refuses the first
 * spinner entry with a dialog; otherwise it builds a plain-text ACTION_SEND with the topic in the
 * subject and the message followed by device and app version details, and then shows an app
 * chooser. The shared AppData.DRAWING flag makes onRestart open the password screen, and
 * DRAWING_Email keeps that flag set through the stop caused by leaving for the mail app.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import core.AppData;

public class QAActivity extends Activity implements View.OnClickListener {

	//カスタムのタブボタン3つを定義
	ImageButton tab_cal;
	ImageButton tab_repo;
	ImageButton tab_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		IncludeTopBar();		 //上位置のバーを生成
		IncludeBottomBar();		  //下位置のバーを生成
		findViews();	        // レイアウト上のViewと紐付け
 	}

	//メール送信
	private void SubmitObject() {
		// スピナーの選択したアイテムを取り出す
		 Spinner spinner = (Spinner) this.findViewById(R.id.topic_spinner);
		 // The cast expects the spinner's adapter to hold strings; item becomes the topic in the
		 // subject.
		 String item = (String) spinner.getSelectedItem();
		 int itemPosition = spinner.getSelectedItemPosition();
		 EditText edittext = (EditText)findViewById(R.id.qa_edit);
		 Editable message = edittext.getText();

			//アプリのバージョンの取得
			PackageInfo appInfo = null;
			try {
				// Looks up this app's own package to read its label, versionName and versionCode
				// for the mail body.
				appInfo = this.getPackageManager().getPackageInfo("jp.lornelio.tsuin_note", PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		//ダイアログを表示する
		if(itemPosition==0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.MyDialogTheme);
			dialog.setTitle("選択してください")
				.setMessage("トピックを入力してください。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which) {}
					});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();

		}else {

			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]  {"support@notes-app.example"});
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "通院ノート : " + item );
			// message is an Editable, so the concatenation uses its current text; the body is the
			// message, then fingerprint, app label, versionName and versionCode, each after a
			// blank line.
			email.putExtra(android.content.Intent.EXTRA_TEXT, message+"\n\n"+"FINGERPRINT:"+Build.FINGERPRINT+
					"\n\n"+"AppName:"+appInfo.applicationInfo.loadLabel(this.getPackageManager()).toString()+
					"\n\n"+"VersionName:"+appInfo.versionName+"\n\n"+"VersionCode:"+appInfo.versionCode+"\n");
			// text/plain lets any app that accepts plain text, not only mail apps, appear in the
			// chooser.
			email.setType("text/plain");
			AppData.DRAWING = true; //メーラーから戻った場合、パスワード画面は表示しない
			AppData.DRAWING_Email = true;
			// The chooser asks every time instead of using a default app.
			startActivity(Intent.createChooser(email, "メーラーを選択してください。"));
		}
	}

	private void IncludeTopBar() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.include_layout) ;

		LayoutInflater inflater;
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//インフレータでレイアウトを取り出して、レイアウトに追加
		LinearLayout upBar = (LinearLayout) inflater.inflate(R.layout.include_upbar_buttons, null);

		//タイトルにテキストをセット
		TextView textCenter = (TextView) upBar.findViewById(R.id.TextCENTER);
		textCenter.setText("お問い合わせ");

		 //左上のボタン
		Button left_btn = (Button)upBar.findViewById(R.id.ButtonLEFT);
		left_btn.setText("戻る");
		left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppData.DRAWING = true;
		 		finish();
		    }
		  });

		//Submitライトボタン
		Button right_btn = (Button)upBar.findViewById(R.id.ButtonRIGHT);
		right_btn.setText("送信");
		right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		 		// Nothing is sent until this button is tapped; the dialog or the chooser follows
		 		// from SubmitObject.
		 		SubmitObject();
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
		tab_cal.setOnClickListener(this);
		tab_repo.setOnClickListener(this);
		tab_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Set before any tab starts its screen; onStop clears it unless DRAWING_Email is pending.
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Set for both the press and the release of the back key, before default handling
			// finishes this screen.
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
