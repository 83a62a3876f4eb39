package core;

import Model.ModelImportCalendar;

import android.content.Context;

import java.util.List;

/**
 * Callers pass the TERM_* constants as list_term. CalendarImportUtils treats any other value as
 * twelve months, and it builds the import range from now up to that length.
 */
interface CalendarImportable {
	/** 1ヶ月*/
	public static final int TERM_1 = 0;
	/** 3ヶ月*/
	public static final int TERM_3 = 1;
	/** 6ヶ月*/
	public static final int TERM_6 = 2;
	/** 12ヶ月 */
	public static final int TERM_12 = 3;


		/**
		 * Ice Cream Sandwich未満
		 * Ice Cream Sandwich以上
		 * これらのプラットフォーム依存の処理
		 */
	List<ModelImportCalendar> getCalendarList(Context context);
	
	// ice Cream sandwich 未満
    List<ModelImportCalendar> getCalendarOSHoneyCombAndUnder(Context context);
	
	// ice Cream sandwich & Over
	List<ModelImportCalendar> getCalendarOSHoneyCombOver(Context context);

	
	//カレンダー
	List<ModelImportCalendar> getCalendarEventsList(int calendarId, Context context,int list_term);
	
	// ice Cream sandwich 未満
	List<ModelImportCalendar> getCalendarEventsOSHoneyCombAndUnder(int calendarId, Context context,int list_term);
	
	// ice Cream sandwich & Over
	List<ModelImportCalendar> getCalendarEventsOSHoneyCombOver(int calendarId, Context context,int list_term);

	
	
}
