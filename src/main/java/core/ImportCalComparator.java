/*
 * Orders import entries chronologically by year, month, day, hour and minute. clear() resets each
 * Calendar first, so seconds and milliseconds from the current time cannot skew the comparison.
 */
package core;

import Model.ModelImportCalendar;

import java.util.Calendar;
import java.util.Comparator;

class ImportCalComparator implements Comparator<ModelImportCalendar> {

	@Override
	public int compare(ModelImportCalendar lhs, ModelImportCalendar rhs) {
		Calendar dt1 = Calendar.getInstance();
		Calendar dt2 = Calendar.getInstance();
		dt1.clear();
		dt2.clear();
		dt1.set(lhs.getYear(), lhs.getMonth(), lhs.getDay(), lhs.getHour(), lhs.getMinute());
		dt2.set(rhs.getYear(), rhs.getMonth(), rhs.getDay(), rhs.getHour(), rhs.getMinute());
	
		return Long.compare(dt1.getTimeInMillis(), dt2.getTimeInMillis());
	}
}
