/*
 * List adapter that renders calendar entries as rows with two texts and an icon, reusing inflated
 * rows through a ViewHolder kept in the view tag. For each position it first fills the row as a
 * record entry. It then overrides the first text and the icon when the entry is not in record
 * mode, that is, when it is a plan. Finally, when the entry's id is -1, it replaces both texts
 * with an empty-day prompt worded for plan or record mode.
 */
package adapter;

import Model.ModelCalendarList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterCalendarList extends ArrayAdapter<ModelCalendarList>{
    
    private ArrayList<ModelCalendarList> itemList;
    private int id;
     
    public AdapterCalendarList(Context context, int textViewResourceId,
            ArrayList<ModelCalendarList> itemList) {
        super(context, textViewResourceId, itemList);
        // getView reads rows from this private copy, so it shows the items as they were at
        // construction.
        this.itemList = new ArrayList<ModelCalendarList>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
    }

	private class ViewHolder {
    	TextView text1;
    	TextView text2;
    	ImageView row;
    	ImageView icon;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(id, null);
            
            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
            holder.row = (ImageView) convertView.findViewById(R.id.row_image);
            convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }

          ModelCalendarList item = itemList.get(position);
          holder.text1.setText(item.getText1());
          holder.text2.setText(item.getText3() + " " + item.getText2());
          // The drawable is cleared and the background is reset on every bind, so a recycled row
          // never keeps the previous item's icon.
          holder.icon.setImageDrawable(null);
          holder.icon.setBackgroundResource(R.drawable.icon_record02);
          if(!item.isRecordMode()){
          //予定時の場合
              holder.text1.setText("予定: " + item.getText1());
       	      holder.text2.setText(item.getText3() + " " + item.getText2());
              holder.icon.setImageDrawable(null);
              holder.icon.setBackgroundResource(R.drawable.icon_plan);
          }
        // An id of -1 marks a placeholder for a day with no entries; its texts overwrite whatever
        // the mode branch wrote above.
        if(item.getId() == -1 && !item.isRecordMode()){
          holder.text1.setText("通院予定はありません。");
          holder.text2.setText("タップでこの日の登録ができます。");
        }
        if(item.getId() == -1 && item.isRecordMode()){
            holder.text1.setText("通院記録はありません。");
            holder.text2.setText("タップでこの日の登録ができます。");
        }
          return convertView;
 
    }
    
    
}
