/*
 * Shows settings rows with one text each, inflating the row layout once per view and caching its
 * children in a ViewHolder stored as the view's tag.
 */
package adapter;

import Model.ModelSettingRow;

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

public class AdapterSettingRow extends ArrayAdapter<ModelSettingRow>{

	/**
	 * Copy of the constructor's list that getView indexes by position.
	 */
	private ArrayList<ModelSettingRow> itemList = new ArrayList<ModelSettingRow>();

	private class ViewHolder{
		TextView text1;
		ImageView row;
	}

	private int id;

    public AdapterSettingRow(Context context, int textViewResourceId, List<ModelSettingRow> objects) {

        super(context, textViewResourceId, objects);
        itemList.addAll(objects);

        id = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent){

    	ViewHolder holder = null;

        // New rows are inflated without a parent and tagged with their holder; recycled rows reuse
        // that holder, so the tag must be set before the view is returned.
        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(id, null);

            holder = new ViewHolder();

            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.row = (ImageView) convertView.findViewById(R.id.row_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelSettingRow item = itemList.get(position);

        // Only the text changes per row; the row image keeps whatever the layout defines.
        holder.text1.setText(item.getText1());

        return convertView;

    }

}
