/*
 * List adapter for family setting rows; each row is a label and a value text, recycled through a
 * ViewHolder. The label is parsed as HTML before display. A value equal to the placeholder 15文字以内
 * is shown as a hint over empty text instead of as the text itself.
 */
package adapter;

import Model.ModelSettingFamilyList;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterSetFamily extends ArrayAdapter<ModelSettingFamilyList>{
    
    private ArrayList<ModelSettingFamilyList> itemList;
    private int id;
    private Context context;
	private int lastPosition;
     
    public AdapterSetFamily(Context context, int textViewResourceId,
            ArrayList<ModelSettingFamilyList> itemList) {
        super(context, textViewResourceId, itemList);
        this.itemList = new ArrayList<ModelSettingFamilyList>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
        // lastPosition is one less than the item count, so it is -1 for an empty list.
        lastPosition = itemList.size() - 1;
        this.context = context;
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

          ModelSettingFamilyList item = itemList.get(position);
          // Parsing as HTML means a label that contains tags is shown styled instead of as literal
          // markup.
          holder.text1.setText(Html.fromHtml(item.getText1()));
          // getText2 must not return null here, or equals throws. Matching the placeholder clears
          // the text so the hint shows. A recycled row keeps its earlier hint, but a hint is
          // visible only while the text is empty.
          if (item.getText2().equals("15文字以内")){
              holder.text2.setHint("15文字以内");
              holder.text2.setText("");
          } else {
              holder.text2.setText(item.getText2());
          }
                    
          return convertView;
 
    }
}
