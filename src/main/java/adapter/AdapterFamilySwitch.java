/*
 * List adapter for family rows with a checkbox, binding each row's texts and checked state from
 * its item and recycling rows through a ViewHolder. The item is stored as the checkbox tag on
 * every bind, so the one listener attached when a row is inflated always writes to the item
 * currently shown. That listener copies the checked state into the item and sets the shared static
 * FamilySwitchActivity.family_check to 1 or 0. An item with id -1 shows only its first text, and
 * its checkbox is hidden.
 */
package adapter;

import Model.ModelFamilySwitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.FamilySwitchActivity;
import jp.lornelio.tsuin_note.R;

public class AdapterFamilySwitch extends ArrayAdapter<ModelFamilySwitch>{
    
    private ArrayList<ModelFamilySwitch> itemList;
    private int id;
     
    public AdapterFamilySwitch(Context context, int textViewResourceId,
            ArrayList<ModelFamilySwitch> itemList) {
        super(context, textViewResourceId, itemList);
        this.itemList = new ArrayList<ModelFamilySwitch>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
    }
 
    private class ViewHolder {
    	TextView text1;
    	TextView text2;
        CheckBox check;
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
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
            // The listener is attached once per inflated row and reads its item from the tag
            // instead of capturing it, so it stays correct when the row is recycled for another
            // position.
            holder.check.setOnClickListener( new View.OnClickListener() {  
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;
                    ModelFamilySwitch item = (ModelFamilySwitch) cb.getTag();
                    item.setSelected(cb.isChecked());
                    //check状態変更を格納
                   if (cb.isChecked()){
                	   // family_check is a single static value, so it holds only the state from
                	   // the most recent click, not one state per row.
                	   FamilySwitchActivity.family_check = 1;
                   } else {
                	   FamilySwitchActivity.family_check = 0;
                   }

                }
            });      
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
 
        
          ModelFamilySwitch item = itemList.get(position);
          holder.text1.setText(item.getText1());
          holder.text2.setText(item.getText2());
          // setChecked is not a click, so binding a row does not fire the listener or change
          // family_check.
          holder.check.setChecked(item.isSelected());
          holder.check.setTag(item);
          //ウィジェットなし
          if(item.getId() == -1){

              // A placeholder row with id -1 keeps its first text, blanks the second and hides the
              // checkbox; INVISIBLE keeps the checkbox's space, so the texts stay aligned with the
              // other rows.
              holder.text1.setText(item.getText1());
              holder.text2.setText("");
              holder.check.setVisibility(View.INVISIBLE);
              holder.check.setTag(item);
         }
           
          return convertView;
 
    }
    
    
}
