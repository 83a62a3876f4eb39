/*
 * Fills settings rows that each carry two texts, reusing inflated rows through a ViewHolder kept
 * in the view's tag so child lookups happen once per view.
 */
package adapter;

import Model.ModelSettingTextRow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.lornelio.tsuin_note.R;

public class AdapterSettingTextRow extends ArrayAdapter<ModelSettingTextRow>{

	/**
	 * Copy taken in the constructor; rows are read from here by position.
	 */
	private ArrayList<ModelSettingTextRow> itemList = new ArrayList<ModelSettingTextRow>();//配列

	private class ViewHolder{
		TextView text1;
		TextView text2;
		ImageView row;
	}

	private int id;

    public AdapterSettingTextRow(Context context, int textViewResourceId, List<ModelSettingTextRow> objects) {

        super(context, textViewResourceId, objects);
        itemList.addAll(objects);

        id = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent){

    	ViewHolder holder = null;

        // Only a missing convertView is inflated; a recycled one already holds its ViewHolder,
        // whose three children were found when it was created.
        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(id, null);

            holder = new ViewHolder();

            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);
            holder.row = (ImageView) convertView.findViewById(R.id.row_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelSettingTextRow item = itemList.get(position);

        // テキスト用
        holder.text1.setText(item.getText1());
        // Both texts are rewritten on every bind, since a recycled view still shows the previous
        // row's strings.
        holder.text2.setText(item.getText2());

        return convertView;

    }

}
