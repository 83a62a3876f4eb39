/*
 * List adapter for the schedule alarm rows; each row has two texts and a toggle button and is
 * reused through a ViewHolder. Position 0 shows both texts without the toggle, position 1 shows
 * the first text with the toggle, and only these two positions set visibility. Pressing the toggle
 * writes its state into the item held in the toggle's tag and sets the shared static
 * TsuinScheduleActivity.alarm_flag to 1 or 0.
 */
package adapter;

import Model.ModelScheduleAlarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;
import jp.lornelio.tsuin_note.TsuinScheduleActivity;

public class AdapterScheduleAlarm extends ArrayAdapter<ModelScheduleAlarm>{
    
    private ArrayList<ModelScheduleAlarm> itemList;
    private int id;
     
    public AdapterScheduleAlarm(Context context, int textViewResourceId,
            ArrayList<ModelScheduleAlarm> itemList) {
        super(context, textViewResourceId, itemList);
        this.itemList = new ArrayList<ModelScheduleAlarm>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
    }
 
    private class ViewHolder {
    	TextView text1;
    	TextView text2;
        ToggleButton toggle;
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
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            convertView.setTag(holder);
            // One listener is attached per inflated row; it finds its item through the tag set on
            // each bind, so it follows whichever item a recycled row is showing.
            holder.toggle.setOnClickListener( new View.OnClickListener() {  
                public void onClick(View v) {
                    ToggleButton toggle = (ToggleButton) v ;
                    ModelScheduleAlarm item = (ModelScheduleAlarm) toggle.getTag();
                    item.setSelected(toggle.isChecked());
                    //check状態変更を格納
                   if (toggle.isChecked()){
                	   // alarm_flag is a single static value, so it records only the most recent
                	   // toggle press.
                	   TsuinScheduleActivity.alarm_flag = 1;
                   } else {
                	   TsuinScheduleActivity.alarm_flag = 0;
                   }

                }
            });
      
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
 
        
          ModelScheduleAlarm item = itemList.get(position);
          holder.text1.setText(item.getText1());
          holder.text2.setText(item.getText2());
          // setChecked is not a click, so binding a row does not fire the listener or change
          // alarm_flag.
          holder.toggle.setChecked(item.isSelected());
          holder.toggle.setTag(item);
          
          // The layout is chosen by index rather than by item content, so the order of the list
          // passed to the constructor decides which row gets the toggle.
          if (position ==0) {
	          holder.text1.setVisibility(View.VISIBLE);
	          holder.text2.setVisibility(View.VISIBLE);
	          holder.toggle.setVisibility(View.GONE);
          } else if (position == 1) {
        	  holder.text1.setVisibility(View.VISIBLE);
        	  holder.text2.setVisibility(View.GONE);
        	  holder.toggle.setVisibility(View.VISIBLE);

          }
          return convertView;
 
    }
    
    
}
