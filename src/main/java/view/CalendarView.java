/*
 * Draws a month as a header row and six week rows of seven columns starting on Sunday, and reports
 * a tap on a day through OnCellClickListener. set must run first: it fixes the month's first day
 * and loads which days have records or appointments. Until then onDraw draws nothing and touches
 * are ignored. select only moves the highlight, and both methods end with invalidate so the next
 * draw shows the change.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import core.AppData;
import core.AppDatabase;
import core.CalendarUtil;
import core.RecordTbl;
import core.ScheduleTbl;

/**
 * One month: a weekday header and a cell for each day. Sundays and holidays are red, Saturdays
 * blue; today is outlined and the selected day filled; days with records or appointments get a
 * mark. A tap on a day calls the listener with its yyyyMMdd.
 */
public class CalendarView extends View {

	public interface OnCellClickListener {
		void onCellClick(String date);
	}

	/**
	 * Six week rows cover any month: 31 days starting on a Saturday fill cells 6 to 36.
	 */
	private static final int ROWS = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Calendar first;
	private String selected = "";
	private final Set<Integer> recordDays = new HashSet<>();
	private final Set<Integer> scheduleDays = new HashSet<>();
	private OnCellClickListener listener;
	/**
	 * Holds the cell under the last ACTION_DOWN, or -1; a tap counts only if ACTION_UP lands in
	 * the same cell.
	 */
	private int downCell = -1;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the month of the given yyyyMMdd date. */
	public void set(String yyyyMMdd) {
		first = CalendarUtil.strToCalendar(yyyyMMdd);
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cloned so that setting the last day does not move first, which dayAt and onDraw rely on.
		Calendar last = (Calendar) first.clone();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		int from = CalendarUtil.getIntDate(first);
		int to = CalendarUtil.getIntDate(last);
		AppDatabase db = AppDatabase.getInstance(getContext());
		recordDays.clear();
		// Both sets hold dates in the same int form as getIntDate, which onDraw uses to look them
		// up; the old month's marks are cleared first.
		for (RecordTbl r : db.selectRecordRange(from, to).values()) {
			recordDays.add((int) r.getDate());
		}
		scheduleDays.clear();
		for (ScheduleTbl s : db.selectScheduleRange(from, to).values()) {
			scheduleDays.add((int) s.getDate());
		}
		invalidate();
	}

	/** Marks the given yyyyMMdd date as selected. */
	public void select(String yyyyMMdd) {
		selected = yyyyMMdd;
		invalidate();
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		this.listener = listener;
	}

	private float cellWidth() {
		return getWidth() / 7f;
	}

	private float cellHeight() {
		return getHeight() / (ROWS + 1f);
	}

	/** The date in the given cell (0 to 41), or null outside the month. */
	private Calendar dayAt(int cell) {
		// The offset is the 1st's weekday counted from Sunday. Example: a 30-day month whose 1st
		// is a Wednesday (DAY_OF_WEEK 4) has offset 3, so cell 3 is day 1, while cell 0 gives -2
		// and cell 33 gives 31, and both of those return null.
		int day = cell - (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
		if (day < 1 || day > first.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		Calendar c = (Calendar) first.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (first == null) {
			return;
		}
		float w = cellWidth();
		float h = cellHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.4f);
		String[] week = AppData.get().getWeek();
		for (int i = 0; i < 7; i++) {
			// Column 0 is Sunday because dayAt counts from Calendar.SUNDAY, so the first and last
			// header names take the weekend colours.
			paint.setColor(i == 0 ? Color.RED : i == 6 ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(week[i], w * i + w / 2, h * 0.65f, paint);
		}
		String today = CalendarUtil.getStringDate(Calendar.getInstance());
		for (int cell = 0; cell < ROWS * 7; cell++) {
			Calendar c = dayAt(cell);
			if (c == null) {
				continue;
			}
			float left = w * (cell % 7);
			float top = h * (cell / 7 + 1);
			String date = CalendarUtil.getStringDate(c);
			if (date.equals(selected)) {
				// The fill is drawn before the outline and the day number so that both stay
				// visible on top of it.
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(0xFF, 0xE0, 0x80));
				canvas.drawRect(left + 2, top + 2, left + w - 2, top + h - 2, paint);
			}
			if (date.equals(today)) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(Color.rgb(0x30, 0x70, 0xD0));
				canvas.drawRect(left + 2, top + 2, left + w - 2, top + h - 2, paint);
			}
			// Reset because the today outline leaves the shared Paint in STROKE, which would draw
			// hollow text and dots.
			paint.setStyle(Paint.Style.FILL);
			// getHoliday names Sundays and Saturdays too, after the holidays.
			String holiday = CalendarUtil.getHoliday(c);
			paint.setColor(holiday.equals("") ? Color.BLACK : holiday.equals("土曜日") ? Color.BLUE : Color.RED);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + w / 2, top + h * 0.5f, paint);
			int intDate = CalendarUtil.getIntDate(c);
			if (recordDays.contains(intDate)) {
				paint.setColor(Color.rgb(0x40, 0x90, 0xE0));
				canvas.drawCircle(left + w * 0.35f, top + h * 0.8f, h * 0.08f, paint);
			}
			if (scheduleDays.contains(intDate)) {
				paint.setColor(Color.rgb(0xF0, 0x90, 0x20));
				canvas.drawCircle(left + w * 0.65f, top + h * 0.8f, h * 0.08f, paint);
			}
		}
	}

	private int cellAt(MotionEvent event) {
		int column = (int) (event.getX() / cellWidth());
		// Subtracting one skips the header band. Example: a height of 700 gives bands of 100, so y
		// 150 is row 0 and y 50 is row -1, which returns -1.
		int row = (int) (event.getY() / cellHeight()) - 1;
		if (row < 0 || row >= ROWS || column < 0 || column > 6) {
			return -1;
		}
		return row * 7 + column;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (first == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downCell = cellAt(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int cell = cellAt(event);
			// A drag from one cell to another, or a tap on a blank cell, sends nothing.
			Calendar c = cell == downCell && cell >= 0 ? dayAt(cell) : null;
			if (c != null && listener != null) {
				listener.onCellClick(CalendarUtil.getStringDate(c));
			}
		}
		return true;
	}
}
