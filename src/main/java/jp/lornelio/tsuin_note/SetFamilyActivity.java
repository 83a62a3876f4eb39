/*
 * Adds or edits one family member's name, relation and sex and writes them to the family table of
 * the app database. It inserts a new row, or updates the row whose _id arrives as the MODE extra.
 * onCreate reads the START and MODE extras, loads an existing row into the fields name, relation
 * and sex_point, builds the top bar, then shows a three-row list. Tapping a row opens a dialog
 * that changes one field and redraws the list. Saving runs from the top bar's save button, or,
 * when START is 1, from a next button that also moves the first-run setup on to the family list.
 * AppData.DRAWING is set true before the screen changes started here and is checked in onRestart
 * to decide whether the password screen opens.
 */
package jp.lornelio.tsuin_note;

import Model.ModelSettingFamilyList;

import adapter.AdapterSetFamily;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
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

import core.AppConst;
import core.AppData;
import core.AppDatabase;

import java.util.ArrayList;

// *****************************************************************************
// SetFamilyActivity クラス
// Activity
// *****************************************************************************
public class SetFamilyActivity extends Activity implements AppConst
{
        
        //ダイアログ↓
        private String name = "15文字以内";
        /**
         * Default relation, shown and saved when the relation dialog is never confirmed.
         */
        private String relation = "本人";
        /**
         * -1 means no sex chosen yet. Otherwise it is an index into sex_list and is also the value
         * stored in the sex column, so choosing the second entry stores 1.
         */
        private int sex_point = -1;
        /**
         * Positions here are what sex_point and the sex column hold, so reordering this array
         * changes the meaning of stored rows.
         */
        private String[] sex_list = {"男","女"};
        
        //登録か編集化　使い分け
        int MODE = -1;
        
        int count = 0;
        
        /**
         * Set from the START extra. A value of 1 selects the first-run footer, title and buttons;
         * any other value gives the normal add or edit screen.
         */
        int first_start_flag = 0;
        /**
         * Looked up and wired only when first_start_flag is 1; otherwise it stays null.
         */
        Button nextButton;

        // -----------------------------------------------------
        // onCreate関数
        // -----------------------------------------------------
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            // The calls below depend on their order. firstStartIntent sets first_start_flag, and
            // getFamilyIntent sets MODE and loads the row; IncludeTopBar reads both to pick its
            // layout and title. displayListView1 shows the loaded values, so running it earlier
            // would show the defaults.
            setContentView(R.layout.activity_set_family);
            
            //初回起動時の処理
            firstStartIntent();
            
            //intentで渡されたデータを取得
            getFamilyIntent();
            
            //topBarをincludeする
            IncludeTopBar();
            
            
            
            //リストビュー表示
            displayListView1();

          
        }
        
        
        
        
        
        /**
         * MODE -1 means adding a new member. Any other value is taken as the _id of the family row
         * to edit, and that row is loaded into the fields before the list is drawn.
         */
        private void getFamilyIntent(){
            //編集時に渡されたデータを取得
            MODE = getIntent().getIntExtra("MODE", -1);
            if(MODE != -1){
                //DBから該当する家族のデータを取得
                getFamilyData();
            }
        }
        
        
        
        private void firstStartIntent(){
            first_start_flag = getIntent().getIntExtra("START", 0);
            // Only START 1 shows the first-run footer and wires its next button; for any other
            // value this method does nothing.
            if(first_start_flag == 1)//初回起動
            {
                LinearLayout fs_next = (LinearLayout) findViewById(R.id.fs_next);
                fs_next.setVisibility(View.VISIBLE);
                
                nextButton = (Button) findViewById(R.id.next_button);
                
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                        // The initial placeholder counts as no name, so saving is refused both
                        // when the field was cleared and when the name dialog was never confirmed.
                        if(name.equals("") || name.equals("15文字以内")){//名前を入力してもらう
                            simpleDialog("名前が入力されていません","名前を入力してください");
                            
                            return;
                        }
                        //DB接続
                        SQLiteDatabase sqLiteDatabase = AppDatabase.getInstance(SetFamilyActivity.this).getWritableDatabase();
                        
                        // Marks the coming screen change in the shared flag that onRestart checks.
                        AppData.DRAWING = true;
                        // MODE chooses insert or update. Only the insert sets the switch and del
                        // columns.
                        if(MODE == -1){//-1:追加  それ以外:編集
                            
                        
                            //家族を追加
                            ContentValues cv = new ContentValues();
                            cv.put("name", name);//名前
                            cv.put("relation", relation);//続柄
                            cv.put("sex", sex_point);//性別
                            // New rows get switch and del set to 1, while the update branch leaves
                            // both columns as they are on the existing row.
                            cv.put("switch", 1);//スイッチ管理
                            cv.put("del", 1);
                            sqLiteDatabase.insert(AppDatabase.tb_name_family, null, cv);
                            
                            Intent intent = new Intent(SetFamilyActivity.this, FamilyListActivity.class);
                            // START 1 keeps the family list screen in first-run mode.
                            intent.putExtra("START",1);
                            startActivity(intent);
                            
                            // Records the first-run progress value before this screen finishes.
                            firstcount();
                            
                            finish();
                        }
                        else{//編集
                            //家族を更新
                            ContentValues cv = new ContentValues();
                            cv.put("name", name);//名前
                            cv.put("relation", relation);//続柄
                            cv.put("sex", sex_point);//性別
                            
                            
                            
                            // Only name, relation and sex change. MODE is passed as a string bind
                            // argument, so MODE 7 becomes "7" in the _id match.
                            sqLiteDatabase.update(AppDatabase.tb_name_family, cv,"_id = ?",new String[]{""+MODE});
                            
                        
                            Intent intent = new Intent(SetFamilyActivity.this, FamilyListActivity.class);
                            intent.putExtra("START",1);
                            startActivity(intent);
                            
                            firstcount();
                            
                            finish();
                        }
                                
                        
                    
                    }
                });
                
            }
            
        }
        
        /**
         * Stores 3 under FIR_COUNT in the "Tsuinnote" preferences. commit writes synchronously, so
         * the value is saved before the caller goes on to finish.
         */
        private void firstcount(){
            SharedPreferences data = getSharedPreferences("Tsuinnote", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            
            editor.putInt("FIR_COUNT", 3);
            editor.commit();
        }
        
 
        
        /**
         * Rebuilds the list from the current field values with a new adapter on each call; every
         * dialog's OK handler calls this to show the change. The row positions 0, 1 and 2 built
         * here must match the cases in the click listener below.
         */
        private void displayListView1() {
          
          // データ作成
          ArrayList<ModelSettingFamilyList> items = new ArrayList<>();
          items.add(new ModelSettingFamilyList(0, "名前<font color=#FF0000>（必須）</font>", name));
          items.add(new ModelSettingFamilyList(1, "続柄", relation));
          // -1 shows a prompt instead of indexing sex_list, since sex_list[-1] would throw.
          if(sex_point == -1) items.add(new ModelSettingFamilyList(2, "性別", "選択してください"));
          else  items.add(new ModelSettingFamilyList(2, "性別", sex_list[sex_point]));
          
         
          
          // アダプター作成
          AdapterSetFamily adapter = new AdapterSetFamily(this, R.layout.line_text_text, items);
          
   
          // ListViewにアダプターをセット
          ListView listView = (ListView) findViewById(R.id.listView1);
          listView.setAdapter(adapter);
          
          // リスナー登録
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
              
                // position is the row index, so adding or reordering rows in the list above needs
                // these cases changed to match.
                switch (position)
                {
                case 0:// 名前
                    nameDialog();
                    break;
                case 1:// 続柄
                    relationDialog();
                    break;
                case 2:// 性別
                    sexDialog();
                    break;
                    
                default:
                }
              
            }
          });
        }
        
        
        
        private void getFamilyData(){
            
            int _id = 0;
            //DB接続
            SQLiteDatabase sqLiteDatabase = AppDatabase.getInstance(SetFamilyActivity.this).getWritableDatabase();
            //データ取得
            String sql = "select * from "+AppDatabase.tb_name_family+";";
            
            try{
                // Reads every family row and scans for the one whose _id equals MODE. Columns are
                // read by position, so the table's column order must be _id, name, relation, sex.
                SQLiteCursor cursor = (SQLiteCursor)sqLiteDatabase.rawQuery(sql,null);
                //データの数を取得
                int dataNum = cursor.getCount();
        
                if(dataNum != 0){
                    cursor.moveToFirst();
                    
                        for(int i=0;i<dataNum;i++){
                            _id = cursor.getInt(0);
                            // When no row matches, the fields keep their defaults, and the screen
                            // shows the placeholder name and no sex.
                            if(_id == MODE){//該当するもの
                                name = cursor.getString(1);
                                relation = cursor.getString(2);
                                sex_point = cursor.getInt(3);
                            }
                            
                            cursor.moveToNext();
                        
                        }
                    
                     
                }
                
                cursor.close();
            }
            catch(SQLException e){
                // A SQLException is only logged, and the screen opens with whatever values had
                // been read before the failure.
                Log.e("ERROR", e.toString());
            }
            
        }
        
        
        
        
        
        
        

        
        
        public void nameDialog() {
            
          final EditText editView = new EditText(this);
          editView.setText(name);
          // The placeholder is cleared so the user types into an empty field; a saved name is
          // shown as it is for editing.
          if(name.equals("15文字以内")) editView.setText("");//最初だけ空にする
          //入力制限
          editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
          
          
          // The LengthFilter set above stops input at 15 characters, matching the dialog title.
          new AlertDialog.Builder(this,R.style.MyDialogTheme)
                  .setIcon(android.R.drawable.ic_dialog_info)
                  .setTitle("15文字以内で名前を入力してください")
                  .setView(editView)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      
                      // Any text is accepted here, even empty; the empty and placeholder checks
                      // happen only when saving.
                      name = editView.getText().toString();
                      displayListView1();

                    }
                  })
                  .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                      
                      // Cancel leaves name untouched, so no redraw is needed.
                      dialog.cancel();
                    }
                  })
                  .setOnKeyListener(new AlertDialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                      // エンターキーを無効にする
                      if (keyCode == KeyEvent.KEYCODE_ENTER) {
                          // Returning true consumes Enter before it reaches the field, so the name
                          // cannot get a line break. Other keys return false and are handled
                          // normally.
                          return true;
                      }

                      return false;
                    }
                  })
                  .create()
                  .show();
          
        }
        
        
        public void relationDialog() {
            
          final EditText editView = new EditText(this);
          // Unlike the name dialog, this one has no length filter or placeholder handling, so
          // whatever text is confirmed, even empty, becomes relation.
          editView.setText(relation);
          
          
          new AlertDialog.Builder(this,R.style.MyDialogTheme)
                  .setIcon(android.R.drawable.ic_dialog_info)
                  .setTitle("続柄を入力してください")
                  .setView(editView)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      
                      // The new relation shows only after the list is rebuilt.
                      relation = editView.getText().toString();
                        displayListView1();

                    }
                  })
                  .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                      
                      dialog.cancel();
                    }
                  })
                  .setOnKeyListener(new AlertDialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                      // エンターキーを無効にする
                      if (keyCode == KeyEvent.KEYCODE_ENTER) {
                          return true;
                      }

                      return false;
                    }
                  })
                  .create()
                  .show();
          
        }
        
        /**
         * previousSex keeps the value from before the dialog, so Cancel, back or a tap outside can
         * undo both the forced 0 below and any choice the user tapped.
         */
        private void sexDialog() {
            
        int previousSex = sex_point;
            
          // -1 is raised to 0 so the dialog opens with the first entry checked. Pressing OK
          // without a tap therefore stores 0.
          if(sex_point == -1)sex_point = 0;//何も選択されていないとき
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("性別を入力してください");

   
            // Each tap writes sex_point at once; OK only redraws the list, and the cancel paths
            // restore the earlier value.
            builder.setSingleChoiceItems(sex_list, sex_point, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                sex_point = which;
              }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // The chosen sex is already in sex_point, so redrawing is all that is left.
                displayListView1();
              }
            });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                sex_point = previousSex;
              }
            });
            // Back or a tap outside undoes the same as Cancel.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              @Override
              public void onCancel(DialogInterface dialog)
              {
                sex_point = previousSex;
              }
            });
            builder.show();
        }
        
            
        
		
		private void IncludeTopBar() {
			// インクルード
			LinearLayout layout = (LinearLayout) findViewById(R.id.include_layout);// 任意のレイアウトに配置する
			// The bar is inflated without a parent and added to include_layout at the end of this
			// method.
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            LinearLayout includebar;
            // This branch relies on first_start_flag, and the else branch on MODE, both of which
            // must be set before this method runs.
            if(first_start_flag == 1)//初回起動
            {
                includebar = (LinearLayout) layoutInflater.inflate(R.layout.include_upbar_firststart, null);
                TextView titleView = (TextView) includebar.findViewById(R.id.TextCENTER);
                // Marks this screen as one step of the first-run setup.
                titleView.setText("初期設定 2/4");
                
                
			    Button button_left = (Button) includebar.findViewById(R.id.ButtonLEFT);
                button_left.setText("戻る");
                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        AppData.DRAWING = true;
                        
                        // In first-run mode, back opens the hospital list with START 1 instead of
                        // just finishing, so the previous setup step reopens in first-run mode.
                        Intent intent = new Intent(getApplicationContext(), HospitalListActivity.class);
                        intent.putExtra("START",1);
                        startActivity(intent);
                        
                        finish();
                    

                    }
                });
                
                Button button_info = (Button) includebar.findViewById(R.id.ButtonINFO);
                button_info.setVisibility(View.VISIBLE);
                button_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        AppData.DRAWING = true;
                        
                        // The info screen opens without finishing this one, so returning to this
                        // screen goes through onRestart.
                        Intent intent = new Intent(SetFamilyActivity.this, InfoActivity.class);
                        intent.putExtra("INFO_MODE", 3);
                        intent.putExtra("START", 1);
                        startActivity(intent);

                    }
                });
                
                
                //説明テキスト表示
                TextView fs_text = (TextView) findViewById(R.id.fs_text);
                fs_text.setVisibility(View.VISIBLE);

            }
            else{
                includebar = (LinearLayout) layoutInflater.inflate(R.layout.include_upbar_buttons, null);
                TextView titleView = (TextView) includebar.findViewById(R.id.TextCENTER);
                // MODE, already set by getFamilyIntent, chooses the add or edit title.
                if (MODE == -1) {// 登録
                    titleView.setText("家族登録");
                } else {// 編集
                    titleView.setText("家族編集");
                }
                
                
			    Button button_left = (Button) includebar.findViewById(R.id.ButtonLEFT);
                button_left.setText("戻る");
                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Set before finish, like the other paths that leave this screen.
                        AppData.DRAWING = true;
                        finish();
                    

                    }
                });
                
			    Button button_right = (Button) includebar.findViewById(R.id.ButtonRIGHT);
                button_right.setText("保存");
                button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Same name check as the first-run next button: an empty name or the
                        // untouched placeholder is refused.
                        if(name.equals("") || name.equals("15文字以内")){//名前を入力してもらう
                            
                            simpleDialog("名前が入力されていません","名前を入力してください");
                            
                            return;
                        }
                        
                        //DB接続
                        SQLiteDatabase sqLiteDatabase = AppDatabase.getInstance(SetFamilyActivity.this).getWritableDatabase();
                        
                        AppData.DRAWING = true;
                        if(MODE == -1){//-1:追加  それ以外:編集
                                
                            // The analytics event is logged only for adds, not for edits.
                            PRAnalytics.getInstance().log("設定", "設定_家族リスト_追加", "");
                        
                            //家族を追加
                            ContentValues cv = new ContentValues();
                            cv.put("name", name);//名前
                            cv.put("relation", relation);//続柄
                            cv.put("sex", sex_point);//性別
                            cv.put("switch", 1);//スイッチ管理
                            cv.put("del", 1);
                            sqLiteDatabase.insert(AppDatabase.tb_name_family, null, cv);
                            
                            // RESULT_OK with an empty intent tells a caller that started this
                            // screen for a result that a row was saved; the edit branch does the
                            // same.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        
                        }
                        else{//編集
                            //家族を更新
                            ContentValues cv = new ContentValues();
                            cv.put("name", name);//名前
                            cv.put("relation", relation);//続柄
                            cv.put("sex", sex_point);//性別
                            
                            
                            
                            // Updates by _id only, so switch and del keep their stored values.
                            sqLiteDatabase.update(AppDatabase.tb_name_family, cv,"_id = ?",new String[]{""+MODE});
                            
                            
                            
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            
                        }


                    }
                });
                
                Button button_info = (Button) includebar.findViewById(R.id.ButtonINFO);
                button_info.setVisibility(View.VISIBLE);
                button_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Unlike the first-run info button, this one passes no START extra.
                        Intent intent = new Intent(SetFamilyActivity.this, InfoActivity.class);
                        intent.putExtra("INFO_MODE", 3);
                        
                        AppData.DRAWING = true;
                        
                        startActivity(intent);

                    }
                });
            
            }
		
			// The bar is added only after all its listeners are wired.
			layout.addView(includebar);// レイアウトにトップバーを配置する
		}
    
        
        /**
         * Shows a titled message with an OK button whose handler does nothing; pressing it just
         * closes the dialog.
         */
        private void simpleDialog(String title,String text){
            AlertDialog.Builder builder = new AlertDialog.Builder(SetFamilyActivity.this,R.style.MyDialogTheme);
		
		    builder.setTitle(title);
		    builder.setMessage(text);
		    // 肯定ボタンの処理   
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {    
				
				public void onClick(DialogInterface dialog, int whichButton) {

					
				}
						
			 });
			 
		    builder.create();
		    builder.show();
            
        }
		
		
		//ボタンにフラグ
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
		//バックキー取得 
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    {
                    
                // Back sets the flag before the default handling, which finishes this screen and
                // returns to the one below.
                AppData.DRAWING = true;
                
                return super.dispatchKeyEvent(event);
            }
            // Every other key goes to the default handling unchanged.
            return super.dispatchKeyEvent(event);   // 他のボタンは処理する.
		}
        
        
        
        
        @Override
        protected void onRestart(){
            super.onRestart();
            System.out.println("onRestart");
            // onStop always clears DRAWING, so coming back to this screen opens the password
            // screen unless the flag was set true again while this screen was stopped.
            if(!AppData.DRAWING){
                System.out.println("パスワード画面へ");
                startActivity(new Intent(SetFamilyActivity.this,SettingPasswordActivity.class));
            }
            // Cleared after the check, so the next restart is judged afresh.
            AppData.DRAWING = false;
            
        }
       
        @Override
        protected void onStart(){
            super.onStart();
        }
        
        @Override
        protected void onStop(){
            super.onStop();
           
            // Clearing here means any stop not followed by the flag being set again leads
            // onRestart to show the password screen.
            AppData.DRAWING = false;
        }
		

        
        
        
    }
