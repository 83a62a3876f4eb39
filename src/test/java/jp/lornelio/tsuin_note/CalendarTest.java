/*
 * Drives CalendarActivity through touches, clicks and context menus under Robolectric with native
 * graphics, so the month view can be drawn to a bitmap and read pixel by pixel. setUp seeds one
 * family member plus a record and a schedule on day 15 of the current month, then opens the
 * calendar with START at 0. page() picks the month page on screen from the canvas scroll, and
 * cell() turns a day into touch coordinates on it. tap, flick and contextMenu feed events and then
 * call idle() before the asserts read the list.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import core.CalendarUtil;
import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import view.CalendarView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

    /**
     * Taken once per test; every date in setUp and in the tests is built from it, so the tested
     * month is the current one.
     */
    private final Calendar today = Calendar.getInstance();
    private CalendarActivity calendar;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
        Data.family("太郎", true);
        Data.record(1, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 15, "中央病院", -1, -1, -1, -1, "");
        ContentValues schedule = new ContentValues();
        schedule.put("family", "1");
        schedule.put("date_y", today.get(Calendar.YEAR));
        schedule.put("date_m", today.get(Calendar.MONTH) + 1);
        // Same day as the record, so day 15 lists both the record and the schedule.
        schedule.put("date_d", 15);
        schedule.put("time_h", 10);
        schedule.put("time_m", 30);
        schedule.put("hospital", "東病院");
        schedule.put("alert_day", 1);
        schedule.put("alert_flag", 1);
        schedule.put("flag", 1);
        schedule.put("memo", "");
        Data.db().insert("table_schdule", null, schedule);
        calendar = open(CalendarActivity.class, new Intent());
    }

    private View page() {
        View canvas = calendar.findViewById(R.id.canvas);
        // Month pages sit side by side, one canvas width each, so scrollX divided by the width is
        // the index of the page on screen; Math.max avoids dividing by zero before layout.
        return ((android.view.ViewGroup) canvas).getChildAt(canvas.getScrollX() / Math.max(1, canvas.getWidth()));
    }

    private String month() {
        return ((TextView) page().findViewById(R.id.date)).getText().toString();
    }

    /** The centre of a day's cell in this month's page. */
    private float[] cell(CalendarView view, int day) {
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Index of the day counted from the Sunday that opens the first week row: a month starting
        // on a Wednesday (DAY_OF_WEEK 4) puts day 15 at 4 - 1 + 15 - 1 = 17.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float w = view.getWidth() / 7f;
        float h = view.getHeight() / 7f;
        // The view is split into seven columns and seven rows, with the first row skipped, so
        // index 17 lands in column 17 % 7 = 3 and row 17 / 7 + 1 = 3, centred by the 0.5; the cell
        // width and height are returned for offsets.
        return new float[]{w * (index % 7 + 0.5f), h * (index / 7 + 1.5f), w, h};
    }

    private void tap(int day) {
        CalendarView view = page().findViewById(R.id.calendar);
        float[] at = cell(view, day);
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle();
    }

    private void flick(float fromX, float toX) {
        View canvas = calendar.findViewById(R.id.canvas);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // The middle move event lets the canvas see a horizontal drag before the up.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    private void contextMenu(int position, int item) {
        ListView list = calendar.findViewById(R.id.listView1);
        ContextMenuBuilder menu = new ContextMenuBuilder(calendar);
        // The menu is filled for the given list position, as a long press would fill it, and then
        // the item with the given id is chosen from it.
        calendar.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        calendar.onContextItemSelected(menu.findItem(item));
        idle();
    }

    @Test
    public void monthPagesDayListAndEntries() throws Exception {
        String thisMonth = CalendarUtil.getDisplayMonth(CalendarUtil.getStringDate(today));
        assertEquals(thisMonth, month());

        // Day 15 is marked: its record dot is drawn in the record colour.
        CalendarView view = page().findViewById(R.id.calendar);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] at = cell(view, 15);
        // The sampled point lies left of and below the cell centre, where the dot is drawn, and
        // must hold exactly the expected colour.
        assertEquals(0xFF4090E0, bitmap.getPixel((int) (at[0] - at[2] * 0.15f), (int) (at[1] + at[3] * 0.3f)));

        tap(15);
        // The record row comes first, then the schedule row.
        assertEquals("太郎 10:30 中央病院\n予定: 太郎 10:30 東病院\n", rows(calendar, R.id.listView1));
        clickItem(calendar, R.id.listView1, 0);
        Activity record = next(calendar);
        assertEquals(TsuinRecordActivity.class, record.getClass());
        // The record screen gets the record's database id, 1 for the only seeded record.
        assertEquals(1, record.getIntent().getIntExtra("DBID", 0));

        // An empty day shows one prompt row for records and one for schedules.
        tap(14);
        assertEquals("通院記録はありません。 タップでこの日の登録ができます。\n通院予定はありません。 タップでこの日の登録ができます。\n",
                rows(calendar, R.id.listView1));
        // record on an empty day opens a chooser, and its item 1 leads to the schedule screen.
        click(page(), R.id.record);
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        Activity schedule = next(calendar);
        assertEquals(TsuinScheduleActivity.class, schedule.getClass());
        // The chosen day is passed as yyyyMMdd: this month's yyyyMM followed by 14.
        assertEquals(CalendarUtil.getStringDate(today).substring(0, 6) + "14", schedule.getIntent().getStringExtra("SEL_DATE"));

        click(page(), R.id.right);
        // right moves away from this month and today returns to it; left then gives last month,
        // whose label is kept for the flick checks.
        assertNotEquals(thisMonth, month());
        click(page(), R.id.today);
        assertEquals(thisMonth, month());
        click(page(), R.id.left);
        String lastMonth = month();
        click(page(), R.id.today);

        // A flick from x 250 to 20 moves one month forward; two flicks the other way then land on
        // last month.
        flick(250, 20);
        assertNotEquals(thisMonth, month());
        assertNotEquals(lastMonth, month());
        flick(20, 250);
        flick(20, 250);
        assertEquals(lastMonth, month());
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    @Test
    public void longPressCopiesAndDeletes() throws Exception {
        tap(15);
        // Position 0 is the record row and item 0 copies it; the date picker then chooses day 3 of
        // this month.
        contextMenu(0, 0);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 3);
        // The first positive press confirms the date, and the second dismisses the completion
        // message.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("コピーを完了しました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(3);
        assertTrue(rows(calendar, R.id.listView1).startsWith("太郎 10:30 中央病院"));
        clickItem(calendar, R.id.listView1, 0);
        // The copy on day 3 opens with check1 ticked.
        assertTrue(((CheckBox) next(calendar).findViewById(R.id.check1)).isChecked());

        // Saving the appointment sets its reminder and after-visit alarms (day 15 may have passed,
        // which the save button refuses); deleting it cancels both.
        open(TsuinScheduleActivity.class, new Intent().putExtra("MODE", 1)).saveDB();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) calendar.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        tap(15);
        // Position 1 is the schedule row and item 1 deletes it after a positive confirm; the
        // record on the same day stays.
        contextMenu(1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rows(calendar, R.id.listView1).contains("東病院"));
        assertTrue(rows(calendar, R.id.listView1).contains("中央病院"));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
