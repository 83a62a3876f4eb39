/*
 * List adapter that shows each schedule text item as a row of two text views filled from the
 * item's two strings. It inflates a row only when no recycled view is passed in. It keeps the
 * looked-up views in a ViewHolder tag, so later binds skip findViewById.
 */
package adapter;

import Model.ModelScheduleText;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterScheduleText extends ArrayAdapter<ModelScheduleText>{
    
    private ArrayList<ModelScheduleText> itemList;
    private int id;
     
    public AdapterScheduleText(Context context, int textViewResourceId,
            ArrayList<ModelScheduleText> itemList) {
        super(context, textViewResourceId, itemList);
        // getView reads rows from this copy, which is filled once at construction, so it reflects
        // the items as they were passed then.
        this.itemList = new ArrayList<ModelScheduleText>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
    }
 
    private class ViewHolder {
    	TextView text1;
    	TextView text2;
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
            convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
 
        
          ModelScheduleText item = itemList.get(position);
          // Both texts are set on every bind, so a recycled row never keeps the previous item's
          // strings.
          holder.text1.setText(item.getText1());
          holder.text2.setText(item.getText2());
              
          return convertView;
 
    }
}
