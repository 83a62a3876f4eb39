/*
 * List adapter for hospital setting rows. Each row shows an HTML label, a value text with the
 * 15文字以内 placeholder turned into a hint, and an image button. Row 1 is treated as an address and
 * row 2 as a phone number. Their button appears only when the displayed value is non-empty and not
 * the matching prompt text, and the item's mode is not -1. Each bind installs a new click listener
 * that captures the position and the displayed value. It opens a map search for row 1 or the
 * dialer for row 2, and shows a toast if starting the activity throws.
 */
package adapter;

import Model.ModelSetHospital;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.lornelio.tsuin_note.R;

public class AdapterSetHospital extends ArrayAdapter<ModelSetHospital>{
    
    private ArrayList<ModelSetHospital> itemList;
    private int id;
    private Context context;
	private int lastPosition;
     
    public AdapterSetHospital(Context context, int textViewResourceId,
            ArrayList<ModelSetHospital> itemList) {
        super(context, textViewResourceId, itemList);
        this.itemList = new ArrayList<ModelSetHospital>();
        this.itemList.addAll(itemList);
        this.id = textViewResourceId;
        // lastPosition is one less than the item count, so it is -1 for an empty list.
        lastPosition = itemList.size() - 1;
        this.context = context;
    }
 
    private class ViewHolder {
    	TextView text1;
    	TextView text2;
    	ImageButton ibutton;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(id, null);
            
            holder = new ViewHolder();
            holder.ibutton = (ImageButton) convertView.findViewById(R.id.row_button);
            holder.text1 = (TextView) convertView.findViewById(R.id.row_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.row_text2);

            convertView.setTag(holder);

          } else {
            holder = (ViewHolder) convertView.getTag();
          }

          ModelSetHospital item = itemList.get(position);
          holder.text1.setText(Html.fromHtml(item.getText1()));
          // getText2 must be non-null. The placeholder becomes a hint over empty text, so the
          // checks below see an empty string for it.
          if (item.getText2().equals("15文字以内")){
              holder.text2.setHint("15文字以内");
              holder.text2.setText("");
          } else {
              holder.text2.setText(item.getText2());
          }
          
          if(position == 1){
              // The check reads the TextView's text rather than the item, so the placeholder
              // counts as empty. A mode of -1 hides the button whatever the value is.
              if(holder.text2.getText().toString().equals("") || holder.text2.getText().toString().equals("住所を入力してください") || item.getMode() == -1) {
            	  holder.ibutton.setVisibility(View.GONE);
              } else {
        	      holder.ibutton.setVisibility(View.VISIBLE);
            	  holder.ibutton.setImageResource(R.drawable.icon_map);
              }
          }else if(position == 2){
              if(holder.text2.getText().toString().equals("") || holder.text2.getText().toString().equals("電話番号を入力してください") || item.getMode() == -1) {
            	  holder.ibutton.setVisibility(View.GONE);
              } else {
        	      holder.ibutton.setVisibility(View.VISIBLE);
            	  holder.ibutton.setImageResource(R.drawable.icon_tel);
              }
          }else{
        	  
        	  // Every other position hides the button, so a row recycled from position 1 or 2 does
        	  // not show a stale map or phone icon.
        	  holder.ibutton.setVisibility(View.GONE);
          }
          // This is read after the placeholder handling, so the listener receives the displayed
          // value, which is empty for the placeholder.
          final String intent_Uri_str = holder.text2.getText().toString();

          // Setting a fresh listener on each bind replaces the one left from the row's previous
          // item, so clicks always use this position and value.
          holder.ibutton.setOnClickListener( new View.OnClickListener() {
        	  public void onClick(View v) {
        		  if(position == 1){  
        			  // A geo URI at 0,0 with a q parameter asks a map app to search for the text
        			  // instead of centring on fixed coordinates.
        			  Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + intent_Uri_str);
        			  Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        			  try {
        				  context.startActivity(mapIntent);
        			  } catch (Exception e) {
        				  Toast.makeText(
        						  context, 
        						  "マップアプリがインストールされていないか、入力された値が不正です。", 
        						  Toast.LENGTH_SHORT).show();
        			  }
              }else if(position == 2){
            	  // ACTION_DIAL opens the dialer with the number filled in but does not place the
            	  // call.
            	  Uri intentUri = Uri.fromParts("tel", intent_Uri_str, null);
            	  Intent intent = new Intent(Intent.ACTION_DIAL, intentUri);
            	  try {
            		  context.startActivity(intent);
            	  } catch (Exception e) {
                  Toast.makeText(
                		  context, 
                		  "電話番号の値が不正です。", 
                		  Toast.LENGTH_SHORT).show();
                  }
              }
          }
          });

          return convertView;
 
    }
}
