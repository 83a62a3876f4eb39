/*
 * Lists family entries followed by one final row that reads as an add action, reusing inflated
 * rows through a ViewHolder kept in the view's tag. Every position before the last shows both
 * texts and the row image; the last position shows the item's first text with "を追加する" appended and
 * a plus image instead.
 */
package adapter;

import Model.ModelSettingFamilyList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterSettingFamilyList extends ArrayAdapter<ModelSettingFamilyList>{

	private ArrayList<ModelSettingFamilyList> itemList = new ArrayList<ModelSettingFamilyList>();//配列

	/**
	 * Index of the add row, fixed at construction: 3 items give lastPosition 2, so rows 0 and 1
	 * show family data and row 2 is the add row.
	 */
	private int lastPosition;

	private class ViewHolder{
		TextView text1;
		TextView text2;
		ImageView plus;
		ImageView row;
	}

	private int id;

    public AdapterSettingFamilyList(Context context, int textViewResourceId, ArrayList<ModelSettingFamilyList> objects) {

        super(context, textViewResourceId, objects);
        itemList.addAll(objects);

        id = textViewResourceId;

        lastPosition=objects.size()-1;
    }

    public View getView(int position, View convertView, ViewGroup parent){

    	ViewHolder holder = null;

        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(id, null);

            holder = new ViewHolder();

            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);
            holder.plus = (ImageView) convertView.findViewById(R.id.plus_image);
            holder.row = (ImageView) convertView.findViewById(R.id.row_image);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set before the branch, so the add row's text1 is then overwritten with
        // the suffixed text.
        ModelSettingFamilyList item = itemList.get(position);

        holder.text1.setText(item.getText1());
        holder.text2.setText(item.getText2());

         // 表示させるViewを切り替える
        if(position < lastPosition){
        	//家族情報表示
	        holder.text1.setVisibility(View.VISIBLE);
	        // All four visibilities are set in each branch because a recycled view may come from
	        // the other kind of row.
	        holder.text2.setVisibility(View.VISIBLE);
	        holder.plus.setVisibility(View.GONE);
	        holder.row.setVisibility(View.VISIBLE);

        }else if(position == lastPosition){
	    	// 家族情報追加
	        holder.text1.setText(item.getText1() + "を追加する");
	        holder.text1.setVisibility(View.VISIBLE);
	        holder.text2.setVisibility(View.GONE);
	        holder.plus.setVisibility(View.VISIBLE);
	        holder.row.setVisibility(View.GONE);

        }

        return convertView;

    }


}
