/*
 * Shows the family members a visit record can be assigned to as a checkable list, and returns the
 * chosen member IDs to the calling screen. getFamilyIntent reads the comma-separated saved IDs, or
 * "-1" for none, before displayListView1 builds the rows, so the call order in onCreate matters.
 * The rows stay in setList, which passFamilyIntent reads when the top bar's back button is
 * pressed, joining the selected IDs into the FAMILY result. The shared AppData.DRAWING flag is set
 * before each in-app move and cleared in onStop, so onRestart can tell a return from within the
 * app from a return after leaving it.
 */
package jp.lornelio.tsuin_note;

import Model.ModelFamilySwitch;

import adapter.AdapterFamilySwitch;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelin.library.core.PRAnalytics;

import core.AppData;
import core.AppDatabase;
import core.StringUtils;

import java.util.ArrayList;

public class FamilySwitchRecordActivity extends Activity {

    public static int family_check;

    /**
     * Scratch fields, overwritten for each row that displayListView1 reads.
     */
    int id;
    String name;
    String relation;
    int family_switch;
    int del;
    int rowcount;
    int act;

    /**
     * True when the caller passed "-1", meaning there is no saved selection; family_check_list
     * then stays null and the saved-ID checks are skipped.
     */
    Boolean NEW_MODE = false;

    String family;
    /**
     * Sized exactly to the number of selected rows by passFamilyIntent before the IDs are joined.
     */
    String[] family_check_list_str;
    /**
     * Saved IDs in the order given, plus a trailing 0; filled only when NEW_MODE is false.
     */
    int[] family_check_list;

    /** リストビュー関連 */
    private ArrayList<ModelFamilySwitch> setList = new ArrayList<ModelFamilySwitch>();
    private ModelFamilySwitch row;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_switch_record);
        // Must run before IncludeTopBar, which reads act for the title, and before
        // displayListView1, which reads NEW_MODE and family_check_list.
        getFamilyIntent();
        IncludeTopBar();
        displayListView1();
        PRAnalytics.getInstance().log(getString(R.string.analytics_family_switch_record));
    }

    private void displayListView1() {
        SQLiteDatabase db = AppDatabase.getInstance(FamilySwitchRecordActivity.this).getReadableDatabase();
        String query = "select * from "+ AppDatabase.tb_name_family +";";
        // savedIndex points at the next saved ID still waiting to be matched.
        int tablecount=0, savedIndex = 0;

        try{
            SQLiteCursor c = (SQLiteCursor)db.rawQuery(query , null);
            tablecount = c.getCount();
            c.moveToFirst();
            for(int i=0; i<tablecount; i++) {
                id = c.getInt(0);
                name = c.getString(1);
                relation = c.getString(2);
                // Columns are read by position: 0 is the ID, 1 the name, 2 the relation, 4
                // family_switch and 5 del; column 3 is not read here.
                family_switch = c.getInt(4);
                del = c.getInt(5);

                boolean checked = false;

                if(!NEW_MODE) {
                    // Saved IDs are matched in order. savedIndex only advances on a match, so the
                    // saved list must follow the row order the query returns. checked marks a row
                    // whose ID is the next saved one.
                    if(family_check_list[savedIndex]==id) {
                        checked = true;
                    }
                    // A saved member whose del is 0 is still listed, checked, so it can be
                    // unticked, and a dialog says it was removed from the family data.
                    if((del == 0) && (family_check_list[savedIndex]==id)) {
                        row = new ModelFamilySwitch(id, name, relation, checked);
                        setList.add(row);
                        StringUtils.viewDialog(FamilySwitchRecordActivity.this, "削除した家族データがあります", name + "は家族データから削除されています。\nここのチェックを外して戻るを押し、保存することで通院記録の家族データから除外することができます。");
                    }
                    // A saved member with del set but family_switch 0 is likewise listed checked,
                    // with a dialog saying its switch is unticked.
                    if(((del != 0) && (family_switch == 0)) && (family_check_list[savedIndex]==id)) {
                        row = new ModelFamilySwitch(id, name, relation, checked);
                        setList.add(row);
                        StringUtils.viewDialog(FamilySwitchRecordActivity.this, "チェックを外している家族データがあります", name + "は家族切り替えのチェックが外れています。\nここのチェックを外して戻るを押し、保存することで通院記録の家族データから除外することができます。");
                    }

                    if(family_check_list[savedIndex] == id ) {
                        savedIndex++;
                    }
                }

                // Rows with both del and family_switch equal to 1 are listed in either mode, and
                // checked is true only when the row matched a saved ID. Example: with saved "3,5"
                // and qualifying rows 3 and 4, row 3 is checked and row 4 is not.
                if((del == 1) && (family_switch == 1)) {
                    row = new ModelFamilySwitch(id, name, relation, checked);
                    setList.add(row);
                }

                c.moveToNext();
            }
            c.close();
        } catch ( SQLException e) {
            Log.e("ERROR", e.toString());
        }

        // When no row qualifies, a single placeholder with ID -1 is shown in place of the list.
        if(setList.isEmpty()) {
            row = new ModelFamilySwitch(-1, "家族表示が一人も有効になっていません。", null, false);
            setList.add(row);
        }

        AdapterFamilySwitch adapter = new AdapterFamilySwitch(this, R.layout.line_text_text_check, setList);
        ListView lv = (ListView)findViewById(R.id.listView1);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ModelFamilySwitch item = (ModelFamilySwitch) parent.getItemAtPosition(position);
                int mode = item.getId();

                // Only the placeholder reacts to a tap here; taps on real rows do nothing in this
                // listener.
                if(mode == -1) {
                    AppData.DRAWING = true;
                    // Activityの起動
                    Intent intent = new Intent(FamilySwitchRecordActivity.this, FamilySwitchActivity.class);
                    startActivity(intent);
                    // The screen closes without calling setResult, so the caller gets a canceled
                    // result and no FAMILY extra.
                    finish();
                }
            }
        });
    }

    private void getFamilyIntent() {
        Intent intent = getIntent();
        family = intent.getStringExtra("FAMILY");
        act = intent.getIntExtra("ACT", -1);

        // The caller must pass FAMILY; the value "-1" selects NEW_MODE.
        if(family.equals("-1")) {
            NEW_MODE = true;
        } else {
            NEW_MODE = false;
            // Each piece must be a plain integer for parseInt. Example: "3,5" gives
            // family_check_list {3, 5, 0}.
            String[] familyIds = family.split(",");
            // One extra slot is left at 0, so once every saved ID has been matched, savedIndex
            // still points inside the array.
            family_check_list = new int[familyIds.length + 1];
            for(int i=0; i<familyIds.length; i++) {
                family_check_list[i] = Integer.parseInt(familyIds[i]);
            }
        }
    }

    private void passFamilyIntent() {
        // Rebuilds family from setList in two passes: the first counts selected rows to size the
        // array, the second copies their IDs in list order. Example: rows 1, 3 and 5 with 3 and 5
        // selected give "3,5".
        family = "";
        int m, rowcount=0;
        for(m=0; m<setList.size(); m++) {
            if(setList.get(m).isSelected()) {
                rowcount++;
            }
        }

        family_check_list_str = new String[rowcount];
        int n=0;
        for(int j=0; j<setList.size(); j++) {
            ModelFamilySwitch item = setList.get(j);
            int id = item.getId();
            if(item.isSelected()) {
                family_check_list_str[n] = Integer.toString(id);
                n++;
            }
        }
        family = StringUtils.join(family_check_list_str, ",");
    }

    private void IncludeTopBar() {
        // include以下のLayoutを取得
        LinearLayout layout = (LinearLayout)findViewById(R.id.include_layout);
        // Inflater経由でトップバー用のlayoutファイルを読み込み
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout bar = (LinearLayout) inflater.inflate(R.layout.include_upbar_left_button, null);

        TextView titleView = (TextView) bar.findViewById(R.id.TextCENTER);
        titleView.setText("通院した人");
        // ACT 0 switches the title; any other value, including the default -1, keeps the first
        // title.
        if(act==0) {
            titleView.setText("通院する人");
        }

        Button left_btn = (Button) bar.findViewById(R.id.ButtonLEFT);
        left_btn.setText("戻る");
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passFamilyIntent();
                // With nothing selected the result is sent as "-1", the same value that opens this
                // screen in NEW_MODE next time.
                if(family.equals("")) {
                    family="-1";
                }
                Intent intent = new Intent();
                intent.putExtra("FAMILY", family);
                setResult(Activity.RESULT_OK,intent);
                // Set so the caller's onRestart does not open the password screen.
                AppData.DRAWING = true;
                finish();
            }
        });



        layout.addView(bar);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware back key leaves without setting a result, but the flag still marks the move
        // as in-app.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppData.DRAWING = true;
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        System.out.println("onRestart");
        // Every onStop clears DRAWING, and in-app screens set it back to true just before
        // returning here, so false means the app was left and then reopened.
        if(!AppData.DRAWING) {
            System.out.println("パスワード画面へ");
            Intent intent = new Intent(FamilySwitchRecordActivity.this,SettingPasswordActivity.class);
            startActivity(intent);
        }
        // Cleared so that the next return is judged afresh.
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
