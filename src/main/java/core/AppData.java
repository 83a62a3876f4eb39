/*
 * Keeps one shared instance holding the weekday display strings loaded from resources; create must
 * run with a Context before get, which otherwise returns null.
 */
package core;

import android.content.Context;

import jp.lornelio.tsuin_note.R;

public class AppData {

	private static AppData instance;
	
	// グローバル変数
	public static boolean DRAWING;
	public static boolean DRAWING_Email;
	
	// 表示用リソース
	private String[] week = null;

	public AppData(Context context) {
		
		// 表示リソースの読み込み
		week = context.getResources().getStringArray(R.array.week);
		
	}

	public static void create(Context context) {
		instance = new AppData(context);
	}

	public static AppData get() {
		return instance;
	}

	// 曜日の表示文字列
	public String[] getWeek() {
		return week;
	}
	
	
}
