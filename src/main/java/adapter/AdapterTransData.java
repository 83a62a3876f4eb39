/*
 * Lists transport-cost entries, drawing an entry whose id is -1 as an add row. Regular rows show
 * "交通費" plus the item id, a transport name looked up in TsuinRecordActivity.trans_list by the
 * item's trans index, and the fare followed by " 円"; the add row hides those and shows a plus icon
 * instead.
 */
package adapter;

import Model.ModelTransData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.lornelio.tsuin_note.R;
import jp.lornelio.tsuin_note.TsuinRecordActivity;

public class AdapterTransData extends ArrayAdapter<ModelTransData>{

	private List<ModelTransData> itemList = new ArrayList<ModelTransData>();

	private class ViewHolder{

		TextView text1;
		TextView text2;
		TextView text3;
		ImageView row;
		LinearLayout linear2;

	}

	private int id;

    public AdapterTransData(Context context, int textViewResourceId, List<ModelTransData> objects) {

        super(context, textViewResourceId, objects);
        itemList.addAll(objects);

        id = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent){

    	ViewHolder holder = null;

        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(id, null);

            holder = new ViewHolder();

            // 名称
            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            // 交通機関
            holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);
            // 運賃
            holder.text3 = (TextView) convertView.findViewById(R.id.row_text3);

            // Container shown or hidden together with text2 and text3 when switching between add
            // and regular rows.
            holder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);

            holder.row = (ImageView) convertView.findViewById(R.id.row_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelTransData item = itemList.get(position);

        // The add row changes only its text and icon; every child it hides is made visible again
        // in the else branch, because the same view may later be recycled for a regular row.
        if(item.getId() == -1){
	        holder.text1.setText("交通費項目を追加する");

	        holder.text2.setVisibility(View.GONE);
	        holder.text3.setVisibility(View.GONE);
	        holder.linear2.setVisibility(View.GONE);
	        holder.row.setImageResource(android.R.drawable.ic_menu_add);

        }else{
	        holder.text2.setVisibility(View.VISIBLE);
	        holder.text3.setVisibility(View.VISIBLE);
	        holder.linear2.setVisibility(View.VISIBLE);
	        holder.row.setImageResource(android.R.drawable.ic_media_play);

	        // テキスト用
	        holder.text1.setText("交通費 " + item.getId());

	        // trans -1 means no transport chosen: text2 becomes INVISIBLE, keeping its space, and
	        // index 0 is read in its place so the array is never indexed at -1. Example: id 2,
	        // trans 1, fare 300 gives "交通費 2", trans_list[1] and "300 円".
	        if(item.getTrans() == -1){
	        	// 未選択時
		        holder.text2.setVisibility(View.INVISIBLE);
	        }

	        holder.text2.setText(TsuinRecordActivity.trans_list[(item.getTrans() == -1) ? 0:item.getTrans()]);
	        holder.text3.setText(item.getFare() + " 円");
        }


        return convertView;

    }

}
