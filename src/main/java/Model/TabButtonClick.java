/*
 * Click handlers that switch screens. Each one takes the clicked view, builds an explicit
 * ACTION_VIEW intent from that view's context and starts it. Three of the four open
 * CalendarActivity, and only TabSetting opens SettingActivity. The class keeps no state, so one
 * instance can serve any number of views.
 */
package Model;

import android.content.Intent;
import android.view.View;

import jp.lornelio.tsuin_note.CalendarActivity;
import jp.lornelio.tsuin_note.SettingActivity;

public class TabButtonClick {
	/**
	 * コンストラクタ.
	 */
	public TabButtonClick()
	{
	}

	public void TabCalendar(View v) {
	//カレンダーリストをクリック
		Intent i = new Intent(v.getContext(), CalendarActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		v.getContext().startActivity(i);
	}

	public void TabReport(View v) {
		Intent i = new Intent(v.getContext(), CalendarActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		v.getContext().startActivity(i);
	}

	public void TabLornelio(View v) {
		Intent i = new Intent(v.getContext(), CalendarActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		v.getContext().startActivity(i);
	}

	public void TabSetting(View v) {
		Intent i = new Intent(v.getContext(), SettingActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		v.getContext().startActivity(i);
	}

}
