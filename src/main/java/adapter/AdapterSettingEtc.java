/*
 * Binds a fixed settings list to rows of one inflated layout, reusing recycled rows through a
 * ViewHolder kept in each row's tag. The row position decides which child views show: row 0 shows
 * an info image, row 1 a toggle, and every later row a row image. Tapping the toggle stores the
 * new state on the bound item, logs an analytics event and opens SettingPasswordActivity with
 * SET_PASS 1 when switched on or 0 when switched off.
 */
package adapter;

import Model.ModelSettingTextEtc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvelin.library.core.PRAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.lornelio.tsuin_note.R;
import jp.lornelio.tsuin_note.SettingPasswordActivity;

public class AdapterSettingEtc extends ArrayAdapter<ModelSettingTextEtc>{

	/**
	 * Copy of the list passed to the constructor; getView reads rows from this copy by position.
	 */
	private ArrayList<ModelSettingTextEtc> itemList = new ArrayList<ModelSettingTextEtc>();

	private class ViewHolder{
		TextView text1;
		ToggleButton toggle;
		ImageView info;
		ImageView row;
	}

	/**
	 * Layout resource passed as textViewResourceId and inflated as the whole row.
	 */
	private int id;

    public AdapterSettingEtc(Context context, int textViewResourceId, List<ModelSettingTextEtc> objects) {

        super(context, textViewResourceId, objects);
        itemList.addAll(objects);

        id = textViewResourceId;

    }

    public View getView(int position, View convertView, ViewGroup parent){

    	ViewHolder holder = null;

        // Inflation, child lookups and the toggle listener are set up only for a new row; a
        // recycled row gets its holder back from the tag.
        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(id, null);

            holder = new ViewHolder();

            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            holder.info = (ImageView) convertView.findViewById(R.id.info_image);
            holder.row = (ImageView) convertView.findViewById(R.id.row_image);

            convertView.setTag(holder);

            //ListのItem内のButtonにリスナーを設定
            holder.toggle.setOnClickListener( new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {

    				//ボタンの状態を取得
    				ToggleButton toggle = (ToggleButton) v;
    				// The tag is reset to the current item on every bind, so a listener created
    				// once per view still updates whichever item the row shows now.
    				ModelSettingTextEtc item = (ModelSettingTextEtc) toggle.getTag();
    				item.setSelected(toggle.isChecked());

    		        //PRAnalytics
    				if(toggle.isChecked() == true){
    					PRAnalytics.getInstance().log("設定", "設定_パスワード設定_ON", "");

       					// パスワード入力画面へ ON
    					Intent intent = new Intent(v.getContext(), SettingPasswordActivity.class);
    					intent.putExtra("SET_PASS", 1);  // パスワード設定用
						v.getContext().startActivity(intent);
					}
    				else {
    					PRAnalytics.getInstance().log("設定", "設定_パスワード設定_OFF", "");

    					// パスワード入力画面へ OFF
    					Intent intent = new Intent(v.getContext(), SettingPasswordActivity.class);
    					intent.putExtra("SET_PASS", 0);  // パスワード解除用
						v.getContext().startActivity(intent);
					}

				}
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelSettingTextEtc item = itemList.get(position);

        holder.text1.setText(item.getText1());
        // setChecked changes the state without a click, so restoring a recycled toggle does not
        // open the password screen.
        holder.toggle.setChecked(item.isSelected());
        holder.toggle.setTag(item);

        // 表示させるViewを切り替える
        if(position == 0){
	        // Each branch sets all four visibilities because a recycled row still carries those of
	        // the position it showed before.
	        holder.text1.setVisibility(View.VISIBLE);
	        holder.toggle.setVisibility(View.GONE);
	        holder.info.setVisibility(View.VISIBLE);
	        holder.row.setVisibility(View.GONE);

        }else if(position == 1){
        	//パスワード設定用トグル
	        holder.text1.setVisibility(View.VISIBLE);
	        holder.toggle.setVisibility(View.VISIBLE);
	        holder.info.setVisibility(View.GONE);
	        holder.row.setVisibility(View.GONE);

        }else if(position >= 2){
	        // Every position from 2 up, e.g. 5, gets this layout.
	        holder.text1.setVisibility(View.VISIBLE);
	        holder.toggle.setVisibility(View.GONE);
	        holder.info.setVisibility(View.GONE);
	        holder.row.setVisibility(View.VISIBLE);

        }

        return convertView;

    }

}
