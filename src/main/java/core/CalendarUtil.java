/*
 * Converts yyyyMMdd dates between strings, ints, epoch milliseconds, Calendar objects and display
 * text, and names Japanese holidays for a day. Parsing uses a fresh, lenient SimpleDateFormat and,
 * after printing the stack trace, turns a ParseException into a RuntimeException. getHoliday tries
 * getHolidaySub first, then a Monday substitute rule, then weekend labels. Weekday names come from
 * AppData, which must exist before getDisplayDate or getWeekdayString runs.
 */
package core;

import Model.TermDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * カレンダ関係のクラス。
 *
 */
public class CalendarUtil {
	/**
	 * yyyyMMdd型日付の文字列をCalendarに変換する。
	 * @param strDate
	 * @return Calendar
	 */
	public static Calendar strToCalendar(String strDate){
		// The result is midnight of that date in the default time zone; input that cannot be
		// parsed throws RuntimeException from getTimeInMillis.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getTimeInMillis(strDate));
		return c;
	}

	/**
	 * unix time [ms]をyyyyMMdd型の日付文字列に変換する
	 * @param timeInMillis
	 * @return String
	 */
	public static String getStringDate(long timeInMillis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return getStringDate(c);
	}

	/**
	 * Calendar型の時間をyyyyMMdd型の文字列に変換する
	 * @param c
	 * @return String
	 */
	public static String getStringDate(Calendar c){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(c.getTime());
	}
	
	/**
	 * Calendar型の時間をyyyyMMdd型の数値に変換する
	 * @param c
	 * @return int 
	 */
	public static int getIntDate(Calendar c){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(formatter.format(c.getTime()));
	}

	/**
	 * yyyyMMdd型の日付をunix time [ms]に変換する。
	 * @param iDate 日付
	 * @return unix time [ms]（解析に失敗した場合はRuntimeException）
	 */
	public static long getTimeInMillis(int iDate) {
		return getTimeInMillis(String.valueOf(iDate));
	}

	
	/**
	 * yyyyMMdd型(文字列)の日付をunix time [ms]に変換する。
	 * @param strDate 日付
	 * @return unix time [ms]（解析に失敗した場合はRuntimeException）
	 */
	public static long getTimeInMillis(String strDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The parser is lenient, so an out-of-range day rolls over: day 30 of month 02 lands
			// in March. Any text after the eight date digits is ignored.
			return sdf.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * yyyyMMdd型の日付から月をわかりやすく表示する。
	 * @param strYyyyMMM string
	 * @return String "yyyy/MM"
	 */
	public static String getDisplayMonth(String strYyyyMMM){
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			c.setTime(sdf.parse(strYyyyMMM));
			// Calendar.MONTH is zero-based, hence the +1, and the month is zero-padded, so month 3
			// prints as 03.
			return String.format("%d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * yyyyMMdd型の日付をわかりやすく表示する。
	 * @param strYyyyMMM string
	 * @return String "mm/dd曜日"
	 */
	public static String getDisplayDate(String strYyyyMMM){
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			c.setTime(sdf.parse(strYyyyMMM));
			return String.format("%02d/%02d%s", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), getWeekdayString(c.get(Calendar.DAY_OF_WEEK)));
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 曜日を文字列に変換
	 */
	public static String getWeekdayString(int dayOfWeek){
		// Maps Calendar.SUNDAY through SATURDAY (1 to 7) onto indexes 0 to 6 of AppData's week
		// array, so that array needs at least seven entries; any other value gives an empty
		// string.
		switch(dayOfWeek){
		case Calendar.SUNDAY	: return AppData.get().getWeek()[0];
		case Calendar.MONDAY	: return AppData.get().getWeek()[1];
		case Calendar.TUESDAY	: return AppData.get().getWeek()[2];
		case Calendar.WEDNESDAY	: return AppData.get().getWeek()[3];
		case Calendar.THURSDAY	: return AppData.get().getWeek()[4];
		case Calendar.FRIDAY	: return AppData.get().getWeek()[5];
		case Calendar.SATURDAY	: return AppData.get().getWeek()[6];
		default 				: return "";
		}
	}

	/**
	 * 祝日判定.日付から祝日を求めて返す。
	 * 
	 * @param c Calendar
	 * @return String (祝日ではない場合 空文字)
	 */
	public static String getHoliday(Calendar c){
		// A named holiday wins over the substitute and weekend labels, so a holiday that falls on
		// a Sunday returns its own name.
		String strHoliday = getHolidaySub(c);
		if (!strHoliday.equals("")) return strHoliday;

		//振り替え休日判定
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
			// The copy tmp is moved back one day so that c stays unchanged; a Monday that follows
			// a holiday Sunday becomes the substitute day.
			Calendar tmp = Calendar.getInstance();
			tmp.setTime(c.getTime());
			tmp.add(Calendar.DAY_OF_YEAR, -1);
			strHoliday = getHolidaySub(tmp);
			if (!strHoliday.equals("")) return "振替休日";
		}

		//日曜日
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			return "日曜日";
		}
		//土曜日
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
			return "土曜日";
		}

		return strHoliday;
	}

	/**
	 * Returns the first matching name for c's month, checked in source order; months with no case
	 * and days matching no rule give an empty string.
	 */
	private static String getHolidaySub(Calendar c){
		switch(c.get(Calendar.MONTH)){
		case Calendar.JANUARY:	//1 January
			//元日
			if (c.get(Calendar.DAY_OF_MONTH) == 1){
				return "元日";
			}
			//成人の日
			if ((getWeekOfMonth(c.get(Calendar.DAY_OF_MONTH)) == 2) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)){
				return "成人の日";
			}
			break;

		case Calendar.FEBRUARY:	//2 February
			//建国記念日
			if (c.get(Calendar.DAY_OF_MONTH) == 11){
				return "建国記念日";
			}
			break;

		case Calendar.MARCH: 	//3 March
			//春分の日
			int seibun = (int)((c.get(Calendar.YEAR) - 1980) * 0.242194 + 20.8431 - (c.get(Calendar.YEAR) - 1980) / 4);
			if (c.get(Calendar.DAY_OF_MONTH) == seibun) {
				return "春分の日";
			}
			break;

		case Calendar.APRIL:		//4 April
			//昭和の日
			if (c.get(Calendar.DAY_OF_MONTH) == 29){
				return "昭和の日";
			}
			break;

		case Calendar.MAY:		//5 May
			//憲法記念日
			if (c.get(Calendar.DAY_OF_MONTH) == 3){
				return "憲法記念日";
			}
			//みどりの日
			if (c.get(Calendar.DAY_OF_MONTH) == 4){
				return "みどりの日";
			}
			//こどもの日
			if (c.get(Calendar.DAY_OF_MONTH) == 5){
				return "こどもの日";
			}
			//振り替え休日
			if (c.get(Calendar.DAY_OF_MONTH) == 6 && (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)){
				// A Tuesday the 6th follows a Sunday the 4th, and a Wednesday the 6th follows a
				// Sunday the 3rd; getHoliday's Monday rule cannot reach these because it looks
				// back only one day.
				return "振替休日";
			}
			break;

		case Calendar.JULY: 	//7 July
			//海の日
			if ((getWeekOfMonth(c.get(Calendar.DAY_OF_MONTH)) == 3) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)){
				return "海の日";
			}
			break;

		case Calendar.SEPTEMBER:	//9 September
			int shuubun = 0;		//算式の注意
			//秋分の日
			shuubun = (int)((c.get(Calendar.YEAR) - 1980) * 0.242194 + 23.2488 - (c.get(Calendar.YEAR) - 1980) / 4);
			if (c.get(Calendar.DAY_OF_MONTH) == shuubun) {
				return "秋分の日";
			}
			//敬老の日
			if ((getWeekOfMonth(c.get(Calendar.DAY_OF_MONTH)) == 3) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)){
				return "敬老の日";
			}
			//国民の休日
			if ((c.get(Calendar.DAY_OF_MONTH) == shuubun - 1 && c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)){
				return "国民の休日";
			}
			break;

		case Calendar.OCTOBER: 	//10 October
			//体育の日
			if ((getWeekOfMonth(c.get(Calendar.DAY_OF_MONTH)) == 2) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)){
				return "体育の日";
			}
			break;

		case Calendar.NOVEMBER:	//11 November
			//文化の日
			if (c.get(Calendar.DAY_OF_MONTH) == 3){
				return "文化の日";
			}
			//勤労感謝の日
			if (c.get(Calendar.DAY_OF_MONTH) == 23){
				return "勤労感謝の日";
			}
			break;

		case Calendar.DECEMBER:	//12 December
			//天皇誕生日
			if (c.get(Calendar.DAY_OF_MONTH) == 23){
				return "天皇誕生日";
			}
			break;
		}
		return "";
	}

	/**
	 * Gives which occurrence of its weekday a day is: days 1-7 give 1 and days 8-14 give 2; day 15
	 * gives (15 - 1) / 7 + 1 = 3.
	 */
	private static int getWeekOfMonth(int dom){
		return (dom - 1) / 7 + 1;
	}

	
	 /**
     * 2つの日付の日数差を返します。
     *
     * @param start 開始日（yyyyMMdd）
     * @param end 終了日（yyyyMMdd）
     *
     * @return endにstartを引いた日数差に1を足した値。いずれかの日付が不正な場合はRuntimeException。
     */
    public static int dateDiff(String start, String end) {
    	// Both dates parse to local midnight, so dividing by one day's 86,400,000 ms counts whole
    	// days. The +1 makes the count inclusive, so equal dates give 1 and consecutive dates give
    	// 2.
    	long diff = getTimeInMillis(end) - getTimeInMillis(start);
		diff = diff / (24 * 60 * 60 * 1000);
		
		return (int) diff + 1;
    }
    
    /**
     * Builds a TermDto that runs from today back to a start date, counting both ends: num 1 gives
     * one month, 2 gives three months, and any other value gives one week.
     */
    public static TermDto getTerm(int num) {
    	TermDto dto = new TermDto();
    	Calendar c = Calendar.getInstance();
    	dto.setLast(CalendarUtil.getIntDate(c));
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    	String last = sdf.format(c.getTime());
    	
		if(num == 1){
			//今日から1ヶ月間
			c.add(Calendar.MONTH, -1);
			c.add(Calendar.DAY_OF_YEAR, 1);
		}else if(num == 2){
			//今日から3ヶ月間
			c.add(Calendar.MONTH, -3);
			c.add(Calendar.DAY_OF_YEAR, 1);
		}else{
			//今日から1週間
			c.add(Calendar.DAY_OF_YEAR, -7);
			// Going back 7 days and then forward 1 gives a seven-day span: with today on day 10
			// the start is day 4, and days 4 to 10 are seven days.
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		dto.setFirst(CalendarUtil.getIntDate(c));
		dto.setText(sdf.format(c.getTime()) + "\u301C" + last);
		return dto;
    }
}
