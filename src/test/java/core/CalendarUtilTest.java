/*
 * Plain JUnit tests, without Robolectric, for CalendarUtil's date conversions and Japanese holiday
 * names, and for ImportCalComparator's ordering of imported events. Dates are passed as yyyyMMdd
 * strings or ints, and holiday() turns one into a Calendar before asking for its name.
 */
package core;

import static org.junit.Assert.assertEquals;

import Model.ModelImportCalendar;

import org.junit.Test;

import java.util.Calendar;

public class CalendarUtilTest {

    private static String holiday(String yyyyMMdd) {
        return CalendarUtil.getHoliday(CalendarUtil.strToCalendar(yyyyMMdd));
    }

    @Test
    public void convertsDates() {
        Calendar c = CalendarUtil.strToCalendar("20240229");
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals("20240229", CalendarUtil.getStringDate(c.getTimeInMillis()));
        assertEquals(20240229, CalendarUtil.getIntDate(c));
        assertEquals(CalendarUtil.getTimeInMillis("20240229"), CalendarUtil.getTimeInMillis(20240229));
        assertEquals("2024/02", CalendarUtil.getDisplayMonth("20240229"));
        // Adjacent days give 2, so both the start day and the end day are counted.
        assertEquals(2, CalendarUtil.dateDiff("20240228", "20240229"));
    }

    @Test
    public void namesHolidaysAndWeekends() {
        assertEquals("元日", holiday("20250101"));
        assertEquals("成人の日", holiday("20250113"));
        assertEquals("春分の日", holiday("20240320"));
        assertEquals("こどもの日", holiday("20250505"));
        // A date with no holiday still gets a name when it falls on a weekend, and an empty string
        // on a weekday.
        assertEquals("日曜日", holiday("20250112"));
        assertEquals("土曜日", holiday("20250111"));
        assertEquals("", holiday("20250110"));
    }

    @Test
    public void substituteHolidays() {
        // The Monday after a holiday on Sunday.
        assertEquals("振替休日", holiday("20240212"));
        // 6 May on a Tuesday or Wednesday, after Golden Week holidays on the weekend.
        assertEquals("振替休日", holiday("20250506"));
        // In 2027, 6 May is a Thursday, so no substitute holiday is given.
        assertEquals("", holiday("20270506"));
    }

    @Test
    public void importedEventsAtTheSameMinuteCompareEqual() {
        ImportCalComparator order = new ImportCalComparator();
        ModelImportCalendar nine = new ModelImportCalendar(1, "歯科", 2024, 2, 5, 9, 0, 1, false, null);
        ModelImportCalendar alsoNine = new ModelImportCalendar(2, "眼科", 2024, 2, 5, 9, 0, 1, false, null);
        ModelImportCalendar ten = new ModelImportCalendar(3, "内科", 2024, 2, 5, 10, 0, 1, false, null);
        // Only the date and time decide the order: different ids and names at the same minute
        // compare as 0, and the other results are exactly -1 and 1.
        assertEquals(0, order.compare(nine, alsoNine));
        assertEquals(-1, order.compare(nine, ten));
        assertEquals(1, order.compare(ten, alsoNine));
    }
}
