/*
 * Shows a four-page guide to importing schedules, each page with a text, a title and a picture.
 * count holds the current page index, from 0 to 3. The back and next buttons change count and then
 * call onCreate(null) again, which resets the content view and re-inflates the top bar so every
 * view shows the new page. Back on page 0 closes the screen, and so does next on page 3, whose
 * label becomes 完了.
 */
package jp.lornelio.tsuin_note;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.AppData;

public class CalendarImportTutorial extends Activity {

    /**
     * count is a plain field, so it survives the onCreate(null) redraws but is not saved in
     * instance state.
     */
    TextView guide,guide_title; int count = 0;
    ImageView guide_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_import_tutorial);
        IncludeTopBar();
        guide = (TextView) findViewById(R.id.guide_text);
        guide_title = (TextView) findViewById(R.id.guide_title);
        guide_image = (ImageView) findViewById(R.id.guide_image);
        setTextSystem();
    }

    private void setTextSystem(){
        String[] texts = getResources().getStringArray(R.array.import_tutorial);
        String[] titles = getResources().getStringArray(R.array.import_title);
        // The buttons keep count between 0 and 3, and both string arrays are indexed by it
        // directly.
        if(!(count<0 || count>4)){
            guide.setText(texts[count]);
            guide_title.setText(titles[count]);
            // The old picture is cleared first, so a page without a matching case shows no image.
            guide_image.setImageDrawable(null);
            switch (count){
                case 0:
                    guide_image.setImageResource(R.drawable.tutorial1);
                    break;
                case 1:
                    guide_image.setImageResource(R.drawable.tutorial2);
                    break;
                case 2:
                    guide_image.setImageResource(R.drawable.tutorial3);
                    break;
                case 3:
                    guide_image.setImageResource(R.drawable.tutorial4);
                    break;
            }
        }
    }

    private void IncludeTopBar(){
        //タイトルバーの設定
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.include_layout);
        LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout)layoutInflater.inflate(R.layout.include_upbar_buttons, null);

        //ボタンのカスタマイズ等
        TextView middle = (TextView) ll.findViewById(R.id.TextCENTER);
        if(!(count<0 || count>3)) {
            // Shows a one-based page number out of four, for example count 2 gives "3/4".
            middle.setText((count+1) + "/4");
        }
        System.out.println(count);
        Button back = (Button) ll.findViewById(R.id.ButtonLEFT);
        back.setText("戻る");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1<=count && count<=3 ) {
                    // Steps back one page on pages 1 to 3; on page 0 the activity finishes
                    // instead.
                    count--;
                }else if(count==0) {
                    finish();
                }
                // Re-running onCreate rebuilds the layout and top bar for the new count.
                if(!(count<0 || count>3)){ onCreate(null); }
            }
        });

        Button next = (Button) ll.findViewById(R.id.ButtonRIGHT);
        next.setText("次へ");
        // On the last page the next button becomes the finish button.
        if(count==3){ next.setText("完了"); }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.DRAWING = true;
                if(count == 3){
                    finish();
                }
                // count only moves forward from pages 0 to 2, so it never goes past 3.
                if(0<=count && count<=2 ) { count++; }
                if(!(count<0 || count>3)){ onCreate(null); }

            }
        });

        linearLayout.addView(ll);
    }
}
