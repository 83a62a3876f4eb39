/*
 * Shows a screen with one four-digit field whose purpose comes from the "SET_PASS" extra copied
 * into MODE. Value 0 removes the password after checking the stored one, 1 registers a new
 * password typed twice, and any other value (default -1) checks the entry at launch. For a launch
 * check when Encryptor reports switch 0, onCreate never waits for input. Instead it forwards to a
 * first-run screen chosen by the "FIR_COUNT" preference, to TsuinRecordActivity for alarm
 * launches, to SettingActivity when START is 1, or to CalendarActivity from the splash, and then
 * finishes. The top bar's right button dispatches on MODE.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;

import core.AppConst;
import core.AppData;
import core.Encryptor;
import core.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class SettingPasswordActivity extends Activity implements AppConst {

	/**
	 * edit holds the typed digits; text is the prompt label, which reConfirm rewrites for the
	 * second entry.
	 */
	EditText edit;
	TextView text;
	/**
	 * count and pass carry registration state between presses: count goes from 0 to 1 in
	 * reConfirm, and pass keeps the first entry for comparison with the second.
	 */
	int count = 0;
	String pass = "0";
	/**
	 * Stays -1 unless findViews reads a "SET_PASS" extra; -1 selects the launch check in onCreate,
	 * the top bar and the back key.
	 */
	int MODE = -1;
	/**
	 * Set as a side effect of firstStart from the intent's "START" extra, so it is only meaningful
	 * after firstStart has run.
	 */
	int first_del=0;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);


		// Must run before the MODE test below; without it MODE stays -1 and entries from settings
		// would be treated as a launch check.
		findViews();

			
		System.out.println("MODE " + MODE);
		//パスワードが設定されていない場合
		if( MODE==-1 && Encryptor.loadPassSwitch(getApplicationContext())== 0 )	{

			AppData.DRAWING=true;
			//初回起動の場合
			if(firstStart()==true){
				
				
				// Values 0 to 4 pick the setup screen to resume; any other value keeps the guide
				// intent built on the next line.
				int  fir_state = firstCount();
				
					
				Intent intent = new Intent(getApplicationContext() , AppGuideActivity.class); //チュートリアル
				
				switch(fir_state)
				{
				case 0 : intent = new Intent(getApplicationContext() , AppGuideActivity.class); break;
				case 1 : intent = new Intent(getApplicationContext() , HospitalListActivity.class); break;
				case 2 :  intent = new Intent(getApplicationContext() , SetFamilyActivity.class); break;
				case 3 :intent = new Intent(getApplicationContext() , FamilyListActivity.class); break;
				case 4 :intent = new Intent(getApplicationContext() , FamilySwitchActivity.class); break;
				
				
				
				}
							intent.putExtra("START",1);
							startActivity(intent);
							finish();
					
				
			}else{
				      
					// Any value other than the -1 default is forwarded unchanged to
					// TsuinRecordActivity.
					int from_alarm = getIntent().getIntExtra("SET_ALARM", -1);	
					
					System.out.println("from_alarm"+from_alarm);
					
					if(from_alarm!=-1){//アラームからの場合
								
							Intent intent = new Intent(this, TsuinRecordActivity.class);
							intent.putExtra("SET_ALARM", from_alarm);//アラーム
							System.out.println("alarm intent"+from_alarm);
							startActivity(intent);
							finish();
							
					}else if(first_del==1){//初回起動時
						Intent intent = new Intent(getApplicationContext() , SettingActivity.class); 
						intent.putExtra("START",1);
						startActivity(intent);
						finish();
					}
					else{
						// Only a splash launch opens the calendar; otherwise the activity just
						// finishes.
						int from_splash = getIntent().getIntExtra("SPLASH", 0);	
						if(from_splash==1){//スプラッシュからの場合
							
							final Intent intent = new Intent(getApplicationContext(),CalendarActivity.class);
							this.startActivity(intent);

							
						}
						
						finish();
							
							
					}
			}
		}
		
		// Still runs after finish() above, because finish does not end onCreate, so the bar and
		// the analytics log happen on the closing screen too.
		IncludeTopBar();
		PRAnalytics.getInstance().log(getString(R.string.analytics_password_setting));

	}
	
	
	private Boolean firstStart()
	{
	  SharedPreferences pref = getSharedPreferences("Tsuinnote",MODE_PRIVATE);
	  // A missing "START" value defaults to 1, so a fresh install counts as a first start.
	  Boolean bFirstStart = (pref.getInt("START", 1) == 1) ? true : false;
	  
	  first_del = getIntent().getIntExtra("START",0);
	 
	  return bFirstStart;
	  
	}
	
	private int firstCount(){
		SharedPreferences pref = getSharedPreferences("Tsuinnote",MODE_PRIVATE);

		// Missing value defaults to 0, which sends the first-run path to the guide.
		return pref.getInt("FIR_COUNT",0);
	}
	
	/**
	 * レイアウトとの紐付けと、前画面からのデータ受け取り
	 */
	private void findViews() {
		edit = (EditText) findViewById(R.id.p_edit);
		text = (TextView) findViewById(R.id.p_text);
		MODE = getIntent().getIntExtra("SET_PASS", -1);

	}

	/**
	 * ★★★ 設定・再設定 用 ★★★ パスワード再確認
	 */
	private void reConfirm() {
		// Keeps the first entry, clears the field and raises count to 1, so the next press
		// compares instead of asking again.
		pass = edit.getText().toString();
		text.setText("確認のためもう一度入力してください。");
		edit.setText("");
		count++;
	}

	
	
	
	
	//Upバー
	private void IncludeTopBar()
	{
		LinearLayout topLayout = (LinearLayout)findViewById(R.id.include_layout);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout include_view = (LinearLayout)inflater.inflate(R.layout.include_upbar_buttons, null);


		// テキストの設定
		TextView tv_center = (TextView)include_view.findViewById(R.id.TextCENTER);
		tv_center.setText("パスワード設定");

		Button btn_left = (Button)include_view.findViewById(R.id.ButtonLEFT);
		btn_left.setText("戻る");//前画面で
		// In a launch check the back button is hidden, so the screen can only be left by entering
		// the password.
		if(MODE==-1){btn_left.setVisibility(View.INVISIBLE);}
		
		
		btn_left.setOnClickListener(new OnClickListener(){  
        	@Override
        	public void onClick(View v) {
        			

            		AppData.DRAWING = true;
            		Intent intent = new Intent(SettingPasswordActivity.this.getApplicationContext(), SettingActivity.class); 
            		startActivity(intent);
        			finish();
        			
        
        	}
        	});
	
		Button btn_right = (Button)include_view.findViewById(R.id.ButtonRIGHT);
		btn_right.setText("保存");
		// Only registration keeps the "保存" label; remove and check modes relabel the button.
		if(MODE==0||MODE==-1){btn_right.setText("入力");}
		
	
	btn_right.setOnClickListener(new OnClickListener(){  
        	@Override
        	public void onClick(View v) {
        		
        			// Encryption errors from any mode are only printed, and the screen stays open.
        			if(MODE==0){//削除の場合
        				try {
        						removeMODE();
        					} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        					} catch (GeneralSecurityException e) {
        						e.printStackTrace();
        					}     
        			}else if(MODE==1){//新規登録の場合
        				try {
    					       		registMODE();
        					} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        					} catch (GeneralSecurityException e) {
        						e.printStackTrace();
        					}     
        			}else{//認証の場合
        				try {
        					certificationMODE();
        					} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        					} catch (GeneralSecurityException e) {
        						e.printStackTrace();
        					}     
        			}
        				
   		
	
        	}
        	});
	
	topLayout.addView(include_view);
	
		
	}

	/**
	 * 認証用
	 */
	private void certificationMODE() throws UnsupportedEncodingException, GeneralSecurityException {
		String conf_pass = edit.getText().toString();
		int from_splash = getIntent().getIntExtra("SPLASH", 0);	
		
		// A wrong length never reaches the stored value; for example "123" gets the same mismatch
		// dialog as a wrong code, and every branch passes from_splash on.
		if (conf_pass.length() == 4) {
			String storedPass = Encryptor.confirmPass(getApplicationContext());
			if (conf_pass.equals(storedPass)) {
				StringUtils
						.viewDialog(
								this,
								"パスワードを確認しました。",
								"パスワードを確認しました。\n解除は設定画面からすることができます。",from_splash);
			} else {
				StringUtils
						.viewDialog(this, 
								"パスワードが違います。",
								"パスワードが違います。もう一度入力してください。",from_splash);
			}
		} else {
			StringUtils
					.viewDialog(this, 
							"パスワードが違います。",
							"パスワードが違います。もう一度入力してください。",from_splash);
		}
	}

	/**
	 * ★★★ 変更・削除 用 ★★★ パスワードを取り除く
	 */
	private void removeMODE()  throws UnsupportedEncodingException, GeneralSecurityException {
		String conf_pass = edit.getText().toString();
		// Unlike the check mode, an entry of the wrong length shows no dialog here.
		if (conf_pass.length() == 4) {
			String storedPass = Encryptor.confirmPass(getApplicationContext());
			if (conf_pass.equals(storedPass)) {
				// Only the two-choice confirmation dialog is shown; this method itself stores
				// nothing.
				StringUtils
						.viewNoDialog(
								this,
								"パスワード設定を解除しますか？",
								"起動時のパスワード設定が解除されます。");
			} else {
				StringUtils
						.viewDialog(this,
								"パスワードが違います。",
								"パスワードが違います。もう一度入力してください。");
			}
		}
	}

	/**
	 * ★★★ 設定・再設定 用 ★★★ パスワードの登録
	 */
	private void registMODE() throws UnsupportedEncodingException, GeneralSecurityException{
		// The "0" placeholder gives an empty field length 1, so it falls into the error branch.
		String conf_pass = "0";

		if (edit.getText().toString().length() != 0) {
			conf_pass = edit.getText().toString();
		}
		// Trace: "1234" with count 0 calls reConfirm; a second "1234" matches pass and registers
		// it; "1235" shows the error but keeps count 1 and pass, so a later correct entry still
		// registers.
		if (conf_pass.length() == 4 && count == 0) {
			reConfirm();
		} else if (conf_pass.length() == 4 && count == 1
				&& pass.equals(conf_pass)) {
			Encryptor.registPass(getApplicationContext(), pass);
			StringUtils
					.viewDialog(
							this,
							"パスワードを登録しました。",
							"パスワードを登録しました。\n起動時にパスワード確認をします。");
		} else {
			StringUtils
					.viewDialog(this,
							"入力された値が違います。",
							"正しい値ではありません。\n数字4ケタを入力してください。");
		}

	}


	@Override
	protected void onStart() {
		super.onStart();

	}

	 @Override
	   protected void onStop() {
	      super.onStop();
	    
	   }

	
	//認証モードでパスワードが入力済みの場合は戻るキーを無効にする
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	// Back is swallowed when MODE is -1: the prompt stays only while a password is set.
	    	// Every other case sets DRAWING and passes the key on.
	    	if(MODE!=-1){
	    		// The flag is set before back is passed on, matching the top-bar back button.
	    		AppData.DRAWING=true;
	    		return super.dispatchKeyEvent(event);
	    	}
	        return false;
	    } else {
	        return super.dispatchKeyEvent(event);
	    }
	}

	
}
