/*
 * List adapter for calendar events offered for import, showing each event's title and, in mode 1,
 * its date and time. getView reuses rows through a ViewHolder and sets the visibility of the date
 * and time texts from the item's mode. It colours the title red when the item is marked as
 * imported and black otherwise.
 */
package adapter;

import Model.ModelImportCalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterImportCalendarList extends ArrayAdapter<ModelImportCalendar> {
    
    private ArrayList<ModelImportCalendar> itemList;
    private int id;
     
    public AdapterImportCalendarList(Context context, int textViewResourceId,
            ArrayList<ModelImportCalendar> itemList) {
        super(context, textViewResourceId, itemList);
        this.itemList = new ArrayList<ModelImportCalendar>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
    }
 
    private class ViewHolder {
    	TextView text1;
		TextView text2;
		TextView text3;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(id, null);
            
            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
    		holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);
    		holder.text3 = (TextView) convertView.findViewById(R.id.row_text3);

    		convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }

          ModelImportCalendar item = itemList.get(position);
          holder.text1.setText(item.getTitle());
          // In mode 0 the row shows the title alone; GONE also removes the space of the date and
          // time texts, so the row shrinks.
          if(item.getMode() == 0){
        	  holder.text2.setVisibility(View.GONE);
			  holder.text3.setVisibility(View.GONE);
          } else if(item.getMode() == 1){
        	  holder.text2.setVisibility(View.VISIBLE);
			  holder.text3.setVisibility(View.VISIBLE);
		        // The year is padded to four digits, and the month and day to two. The month is
		        // shown one higher than stored, so a stored month 0 prints as 01. Single-digit
		        // hours and minutes get a leading zero.
		        String date_str = String.format("%1$04d/%2$02d/%3$02d",
						item.getYear(), item.getMonth() + 1,
						item.getDay());
		        String time_str = String.format("%1$02d:%2$02d", item.getHour(), item.getMinute());
            holder.text2.setText(date_str);
            holder.text3.setText(time_str);
          }
          // The colour is set in both branches on every bind, so a recycled row cannot carry the
          // previous item's red title onto an item that is not imported.
          if(item.isImported_check()){
           	  holder.text1.setText(item.getTitle());
              holder.text1.setTextColor(Color.RED);
          } else {
        	  holder.text1.setText(item.getTitle());
              holder.text1.setTextColor(Color.BLACK);
          }
           
          return convertView;
 
    }
    
    
}
