/*
 * Adds or edits one hospital or pharmacy record (name, address, phone) through a three-row list
 * and saves it to the hospital table. onCreate reads the MODE extra, where -1 means a new record
 * and any other value is the row id to edit; in that case getHospitalData copies the stored values
 * into the name, address and tel fields. Tapping a row opens inputDialog, whose OK button writes
 * one field and rebuilds the list. The save button inserts or updates the row and finishes with
 * RESULT_OK. The shared AppData.DRAWING flag is set true before deliberate exits and checked in
 * onRestart to decide whether to show the password screen.
 */
package jp.lornelio.tsuin_note;

import Model.ModelSetHospital;

import adapter.AdapterSetHospital;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.AppDatabase;

import java.util.ArrayList;

public class SetHospitalActivity extends Activity {

	/**
	 * These fields hold both the shown and the saved values. They start as placeholder texts, and
	 * inputDialog and the save check compare them by equality, so changing a placeholder here
	 * means changing those literals too.
	 */
	private String name="15文字以内";
	private String address="住所を入力してください";
	private String tel="電話番号を入力してください";
	
	/**
	 * -1 selects add mode. Any other value is the _id of the row being edited, used both to find
	 * it in getHospitalData and in the update's where clause.
	 */
	int MODE=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_hospital);

		// Must run before IncludeTopBar and displayListView1, because both read MODE and the
		// fields this may fill.
		getHospitalIntent();
		
		//タイトル「新規病院登録」場合（ＭＯＤＥ＝-１）分岐内で、レイアウト
		IncludeTopBar();

		displayListView1();
		
	}
	
	//編集の場合は、ＭＯＤＥ変数に-1以外の値が入っている
	private void getHospitalIntent() {
		
		MODE = getIntent().getIntExtra("MODE",-1);
		if(MODE!=-1){
			//インテントがある＝編集なので、　データベースから取得
			getHospitalData();
		}
	}

	private void displayListView1() {
		
		 ArrayList<ModelSetHospital> listItem = new ArrayList<ModelSetHospital>();
				
		 // List positions 0 to 2 must match the mode numbers that inputDialog and the click
		 // handler use.
		 listItem.add(new ModelSetHospital(0,"名前<font color=#FF0000>（必須）</font>",name,MODE));
		 listItem.add(new ModelSetHospital(1,"住所",address,MODE));
		 listItem.add(new ModelSetHospital(2,"電話",tel,MODE));
		 
		 AdapterSetHospital adapter = new AdapterSetHospital(this,R.layout.line_button_text_text,listItem);
		 
		 ListView listView = (ListView)findViewById(R.id.listView1);
		 listView.setAdapter(adapter);
		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			 public void onItemClick(AdapterView<?> parent, View view,
				        int position, long id) {
				      	 
			        // The clicked position is passed straight on as the dialog mode; any position
			        // outside 0 to 2 does nothing.
			        switch(position){	
			        	case 0:								//名前
			        		inputDialog(0);
			        		break;
			        	case 1:								//住所
			        		inputDialog(1);
			        		break;			     
			        	case 2:								//電話
			        		inputDialog(2);
			        		break;			     	      
			        }
			}
		 });
		  
	}
	
	/**
	 * Reads every row and keeps the one whose column 0 equals MODE, taking columns 1 to 3 as name,
	 * address and phone. If no row matches, the placeholders stay in place.
	 */
	private void getHospitalData(){
		
		SQLiteDatabase db = AppDatabase.getInstance(SetHospitalActivity.this).getWritableDatabase();
		
		String sql="select * from "+ AppDatabase.tb_name_hospital+";";
	  	try{
	  		SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(sql, null);
	  		int sizeCount = cursor.getCount();//行数の取得
	  		// moveToFirst is only called when there is at least one row, so an empty table skips
	  		// the loop.
	  		if(sizeCount!=0){
	  			cursor.moveToFirst();
	  			for(int i=0;i<sizeCount;i++) {
	  				if(cursor.getInt(0)==MODE){
	  					//これが編集内容だった場合
	  					name = cursor.getString(1);	//名前
	  					address = cursor.getString(2);	//住所
	  					tel = cursor.getString(3);	//電話
	  				}

	  				cursor.moveToNext();
	  			}	  		
	  		}
	  		
	  		cursor.close();
	  	}catch (SQLException e) {
	  	Log.e("ERROR", e.toString());
	  	}  
		
	}

	private void IncludeTopBar(){
		LinearLayout layout2=(LinearLayout) findViewById(R.id.include_layout);
      	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.include_upbar_buttons, null);
		
	    TextView titleView = (TextView)linearLayout.findViewById(R.id.TextCENTER);
	    if(MODE==-1){
	    	titleView.setText("病院・薬局追加");
		}else{
			titleView.setText("病院・薬局編集");
		}
	    
	    //戻るボタン
        Button backButton=(Button)linearLayout.findViewById(R.id.ButtonLEFT);
        backButton.setText("戻る");    
        backButton.setOnClickListener(new View.OnClickListener(){         	
        	public void onClick(View v) {
        		AppData.DRAWING=true;
        		SetHospitalActivity.this.finish();
        	}
        });  
        
        //保存ボタン
        Button saveButton=(Button)linearLayout.findViewById(R.id.ButtonRIGHT);
        saveButton.setText("保存");    
        saveButton.setOnClickListener(new View.OnClickListener(){         	
        	public void onClick(View v) {
        		
        		// Saving is allowed only when the name is neither empty nor still the placeholder;
        		// otherwise an alert asks for it and the screen stays open.
        		if(!name.equals("")&&!name.equals("15文字以内")){
        			//DB接続
         			SQLiteDatabase db = AppDatabase.getInstance(SetHospitalActivity.this).getWritableDatabase();
         			
         			if(MODE==-1){
         				
         				PRAnalytics.getInstance().log("設定", "設定_病院薬局リスト_追加", "");
         				
         			//インサート		
         				ContentValues values = new ContentValues();
         				values.put("name", name);  //名前
         				values.put("address", address);  //住所
         				values.put("tel", tel);  //電話

         				db.insert(AppDatabase.tb_name_hospital,	null, values);
         					
         				Intent intent = new Intent();
         				SetHospitalActivity.this.setResult(RESULT_OK,intent);   	
         				AppData.DRAWING=true;
         				SetHospitalActivity.this.finish();
         				
         			}else{
         				
         		//アップデート
         				ContentValues values = new ContentValues();
         				values.put("name", name);  //名前
         				values.put("address", address);  //住所
         				values.put("tel", tel);  //電話

         				// Updates the row whose _id equals MODE, passed as text, so MODE 3 becomes
         				// the argument "3".
         				db.update(AppDatabase.tb_name_hospital,	values, "_id = ?", new String[] { ""+MODE });
         				
         				Intent intent = new Intent();
         				SetHospitalActivity.this.setResult(RESULT_OK,intent);  
         				
         				AppData.DRAWING=true;
         				SetHospitalActivity.this.finish();
         			}

         		}else{
         			simpleDialog("病院名が入力されていません","病院名を入力してください");        			
         		}

        	}
        });     

		// The bar is attached only after both button listeners are set.
		layout2.addView(linearLayout);		
	}	
    
	public void inputDialog(final int mode) {

		String dialogMessage="";
		
		
		final EditText input = new EditText(this);
		
		// Each mode pre-fills the editor with the current value and blanks it if it is still the
		// placeholder. The name is capped at 15 characters; the phone is capped at 14 and uses the
		// phone keyboard.
		if(mode==0){							//名前
			input.setText(name);
			if(name.equals("15文字以内")){
			input.setText("");
			}
			input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15) }); //入力制限
			dialogMessage = "15文字以内で名前を入力してください";
			
		}else if(mode==1){						//住所
			input.setText(address);
			if(address.equals("住所を入力してください")){
				input.setText("");
			}
			dialogMessage = "住所を入力してください";
		}else if(mode==2){						//電話
			input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(14) }); //入力制限
			input.setInputType(InputType.TYPE_CLASS_PHONE);							//電話番号キーボード
			input.setText(tel);
			if(tel.equals("電話番号を入力してください")){
				input.setText("");
			}	
			dialogMessage = "電話番号を入力してください";
		}
		
		new AlertDialog.Builder(this, R.style.MyDialogTheme)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(dialogMessage)
		// 外部View（LayoutInflaterにより外部xmlからView化されたもの含む）をセット
		.setView(input)						
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						if(mode==0){							//名前
							// OK stores the text even when it is empty. An empty name is only
							// caught later, by the save check.
							name = input.getText().toString();
						}else if(mode==1){						//住所
							address = input.getText().toString();
						}else if(mode==2){						//電話
							tel = input.getText().toString();
						}
						
						// Builds a fresh adapter from the updated fields so the list shows the new
						// value.
						displayListView1();

					}
				})
		.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
		.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
				// Returning true consumes Enter, so it does nothing in the dialog.
				if(keyCode==KeyEvent.KEYCODE_ENTER){	//Enterキー

		      		return true;
				}else{
					return false;
		      	}
			}
		})
		.create()
		.show();
		
	}	
	
	private void simpleDialog(String title,String message){

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.MyDialogTheme);
		
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					// OK has no action here, so pressing it only closes the alert.
					public void onClick(DialogInterface dialog, int which) {

					}
				});
        dialog.create();
        dialog.show();
}	
	
    //戻るキー
   @Override
  	public boolean dispatchKeyEvent(KeyEvent event) {
  		final int keycode = event.getKeyCode();
  		// Back sets DRAWING before the key is passed on, which marks this exit as deliberate; both
  		// branches hand the event to the superclass.
  		if(keycode==KeyEvent.KEYCODE_BACK){
       		AppData.DRAWING=true;
  		    return super.dispatchKeyEvent(event);
      	}else{
  		    return super.dispatchKeyEvent(event);
  	 	}
   }
   
   
	/**
	 * If DRAWING is still false since the last onStop, the screen was left some other way, so the
	 * password screen is opened. The flag is then cleared for the next cycle.
	 */
	protected void onRestart(){
		super.onRestart();
		System.out.println("onRestart");
 		if(!AppData.DRAWING){
 			System.out.println("パスワード画面へ");
 			Intent i = new Intent(SetHospitalActivity.this,SettingPasswordActivity.class);
			startActivity(i);
 		}
 		AppData.DRAWING=false;
       
 	}
	protected void onStart(){
		super.onStart();	
		
	}
	/**
	 * Clearing the flag here means a later restart asks for the password unless something sets
	 * DRAWING true again first.
	 */
	protected void onStop(){
		super.onStop();
		AppData.DRAWING=false;
	}
}
