/*
 * Carries one item read from the device's calendar data. The short constructor suits calendars,
 * and the long one suits event instances, which add a date, a time, an imported flag and a
 * description. Every field is read back through a getter.
 */
package Model;

/**
 * A calendar (mode 0) or an event instance (mode 1) read from the device's calendar provider.
 * The month is Calendar's 0-based value.
 */
public class ModelImportCalendar {
	int _id;
	String title;
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int mode;
	boolean imported_check;
	String desc;

	/**
	 * Fields this constructor skips keep Java defaults: year through minute are 0, imported_check
	 * is false and desc is null, so readers should check mode before using them.
	 */
	public ModelImportCalendar(int _id, String title, int mode) {
		this._id = _id;
		this.title = title;
		this.mode = mode;
	}

	public ModelImportCalendar(int _id, String title, int year, int month, int day, int hour, int minute,
			int mode, boolean imported_check, String desc) {
		this._id = _id;
		this.title = title;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.mode = mode;
		this.imported_check = imported_check;
		this.desc = desc;
	}

	public int get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getMode() {
		return mode;
	}

	public boolean isImported_check() {
		return imported_check;
	}

	public String getDesc() {
		return desc;
	}
}
