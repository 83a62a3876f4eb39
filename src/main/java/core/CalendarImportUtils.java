package core;

import Model.ModelImportCalendar;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarImportUtils implements CalendarImportable{


	@Override
	public List<ModelImportCalendar> getCalendarList(Context context) {
		
	
		// OS毎にデータを表示する
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getCalendarOSHoneyCombAndUnder(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getCalendarOSHoneyCombOver(context);
		}
		
		return null;
	}
	
  	// ice Cream sandwich 未満
	@Override
    public List<ModelImportCalendar> getCalendarOSHoneyCombAndUnder(Context context) {
    	
    	System.out.println("2.2~4.0");
	       
    	 // The older path names the provider by a literal URI string because CalendarContract only
    	 // exists from Ice Cream Sandwich on.
    	 ContentResolver cr = context.getContentResolver();
         
         // 第１引数Uriで呼び出すデータバンクを指定する
         Cursor calendarCursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
             // 第２引数は読み込むプロパティーを指定する
             new String[] { "_id", "name" }, 
             // 第３引数・第４引数は絞込みをした時に指定する、絞込みしてはいないね
             null, null, 
             // 第５引数は絞込み後のソートだけど、ソートもしていないね！
             null);
    	    // Only _id and name are requested, the two columns getCalList reads.
    	    return getCalList(calendarCursor);
    }
    
	// ice Cream sandwich & Over
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public List<ModelImportCalendar> getCalendarOSHoneyCombOver(Context context) {
		
		System.out.println("4.0~");
	       
	       ContentResolver cr = context.getContentResolver();
	        
	        // 第１引数Uriで呼び出すデータバンクを指定する
	        Cursor calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
	            // 第２引数は読み込むプロパティーを指定する
	            new String[] { "_id", "name" }, 
	            // 第３引数・第４引数は絞込みをした時に指定する、絞込みしてはいないね
	            null,  null,
	            // 第５引数は絞込み後のソートだけど、ソートもしていないね！
	            null);
	     return getCalList(calendarCursor);
	}

    //カレンダー
	
	@Override
	public List<ModelImportCalendar> getCalendarEventsList(int calendarId, Context context,int list_term) {
		
		System.out.println("ビルドバージョン "+Build.VERSION.SDK_INT);
		// OS毎にデータを表示する
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getCalendarEventsOSHoneyCombAndUnder(calendarId, context,list_term);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getCalendarEventsOSHoneyCombOver(calendarId, context,list_term);
		}
		return null;
	}
	
	// ice Cream sandwich 未満
	@Override
	public List<ModelImportCalendar> getCalendarEventsOSHoneyCombAndUnder(int calendarId, Context context,int list_term) {
		
		System.out.println("~4.0");
		
		ContentResolver cr = context.getContentResolver();
	    Cursor entryCursor;
	    //今
	    Calendar calendarFrom = Calendar.getInstance();
	    // 示したい月を選択
	    Calendar calendarTo = Calendar.getInstance();
	      
	     // 取り込み期間
			switch (list_term) {
			// Term codes map to window length: TERM_1 one month, TERM_3 three, TERM_6 six, TERM_12
			// one year, and any other code also gets one year. Calendar.add clamps the day, so
			// from the 31st, one month ahead into a 30-day month ends on the 30th.
			case TERM_1:
				calendarTo.add(Calendar.MONTH, 1);// ＋１ヶ月
				break;
			case TERM_3:
				calendarTo.add(Calendar.MONTH, 3);// ＋３ヶ月
				break;
			case TERM_6:
				calendarTo.add(Calendar.MONTH, 6);// ＋６ヶ月
				break;
			case TERM_12:
				calendarTo.add(Calendar.YEAR, 1);// ＋１年
				break;

			default:
				calendarTo.add(Calendar.YEAR, 1);// ＋１年
				break;
			}
	  
	    // The instances URI takes begin and end in epoch milliseconds as path segments, so
	    // recurring events come back as one row per occurrence inside the window.
	    entryCursor = cr.query(Uri.parse("content://com.android.calendar/instances/when/"+calendarFrom.getTimeInMillis()+"/"+ calendarTo.getTimeInMillis()),
	        new String[] {"_id", "title", "begin", "description" },
	        "Calendars._id=" + calendarId, null, null);
	    
	    return displayCursorEvents(entryCursor) ;
		}

	// ice Cream sandwich & Over
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public List<ModelImportCalendar> getCalendarEventsOSHoneyCombOver(int calendarId, Context context,int list_term) {
		
		System.out.println("4.0~");
		
		ContentResolver contentResolver = context.getContentResolver();
		final String[] projection = { CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,CalendarContract.Instances.BEGIN,CalendarContract.Instances.DESCRIPTION};
		
		    // イベントデータを取得指定 Instance
		    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

		    //今
		    Calendar calendarFrom = Calendar.getInstance();
			// Begin must be appended before end, as the Instances URI reads the two path segments
			// in that order.
			ContentUris.appendId(builder, calendarFrom.getTimeInMillis());
			 // 示したい月を選択（開始時刻を基準にする）
		    Calendar calendarTo = (Calendar) calendarFrom.clone();
		      
		     // 取り込み期間
				switch (list_term) {
				case TERM_1:
					calendarTo.add(Calendar.MONTH, 1);// ＋１ヶ月
					break;
				case TERM_3:
					calendarTo.add(Calendar.MONTH, 3);// ＋３ヶ月
					break;
				case TERM_6:
					calendarTo.add(Calendar.MONTH, 6);// ＋６ヶ月
					break;
				case TERM_12:
					calendarTo.add(Calendar.YEAR, 1);// ＋１年
					break;

				default:
					calendarTo.add(Calendar.YEAR, 1);// ＋１年
					break;
				}

		    ContentUris.appendId(builder, calendarTo.getTimeInMillis());

				// The id is passed as a selection argument, so it is bound to the ? in the
				// selection instead of being written into it.
				String[] selectionArgs = new String[] { calendarId+"" };  

				//並び順＋指定
				Cursor cursor= contentResolver.query(builder.build(), projection, "calendar_id=?", selectionArgs, "dtstart"+ " asc");
				

		    
		    // Rows arrive ordered by dtstart, and displayCursorEvents then sorts its own list
		    // again.
		    return displayCursorEvents(cursor);
	}
	
	private List<ModelImportCalendar> getCalList(Cursor cursor) {
		List<ModelImportCalendar> pull_modellist = new ArrayList<ModelImportCalendar>();

	    // An empty cursor skips the loop and gives an empty list; the cursor is closed either way.
	    if (cursor.moveToFirst()) {
			
	    	final int columnIdIndex = cursor.getColumnIndex("_id");
			final int columnNameIndex = cursor.getColumnIndex("name");
			
	    	do {
	    		// The third argument is 0 for calendar entries, while events are built with the
	    		// longer constructor in displayCursorEvents.
	    		pull_modellist.add(new ModelImportCalendar(cursor.getInt(columnIdIndex),cursor.getString(columnNameIndex),0));
				
	        } while(cursor.moveToNext());
	    }
	    cursor.close();
	 
	    return pull_modellist ;
	}
	
	
	// Dateをもとに反映する 確認用
	private void displayCalendar(Calendar calendar) {
	    System.out.println(
	        calendar.get(Calendar.YEAR) + " " +
	        calendar.get(Calendar.MONTH) + " " +
	        calendar.get(Calendar.DAY_OF_MONTH) + " " +
	        calendar.get(Calendar.HOUR_OF_DAY) + " " +
	        calendar.get(Calendar.MINUTE));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private List<ModelImportCalendar> displayCursorEvents(Cursor cursor) {
		
	    List<ModelImportCalendar> pull_modellist = new ArrayList<ModelImportCalendar>();
	
		
	    if (cursor.moveToFirst()) {
	        // Column names differ between the two platform paths, so the indexes are looked up
	        // once per cursor before the loop.
	        final int columnIdIndex, columnTitleIndex, columnDateIndex;
			// 下位互換性 OSごとのコンテントプロパイティに依存
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// ice Cream sandwich 未満
				columnIdIndex = cursor.getColumnIndex("_id");
				columnTitleIndex = cursor.getColumnIndex("title");
				columnDateIndex = cursor.getColumnIndex("begin");
			} else {// ice Cream sandwich && Over
				columnIdIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID);
				columnTitleIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE);
				columnDateIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN);
			}
		        
	        do {
	        	
	        	System.out.println("ID " +cursor.getInt(columnIdIndex));
	        	System.out.println("Title " +cursor.getString(columnTitleIndex));
	        	System.out.println(cursor.getString(columnDateIndex));
	        	
	        	Calendar cal = Calendar.getInstance();
	        	cal.set(2000, 0, 1, 9, 0, 0);
	        	// The event start is read as epoch milliseconds and broken into fields in the
	        	// device's default time zone.
	        	cal.setTimeInMillis(cursor.getLong(columnDateIndex));
				
	        	// 確認用に日時を出力
		        displayCalendar(cal);

		        // Calendar.MONTH is zero-based, so January is passed as 0; the item also gets the
		        // fixed values 1 and false and the event description.
		        pull_modellist.add(new ModelImportCalendar(cursor.getInt(columnIdIndex),cursor.getString(columnTitleIndex),
	    		cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), 
	    		cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),
	    		cal.get(Calendar.MINUTE),1,false,cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION))));
				
	        	// Errors from this debug print are swallowed so one row cannot stop the loop.
	        	try {
	        		System.out.println(cursor.getString(0));
	        		
	        		
	        	}catch (Exception e) {
				}

	        } while(cursor.moveToNext());
	    }
	    cursor.close();
	    
	    //並び替え
	    Collections.sort(pull_modellist, new ImportCalComparator());
	    
	    return pull_modellist ;
	}

}
