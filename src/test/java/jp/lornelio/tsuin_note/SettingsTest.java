/*
 * Robolectric test that taps each row and tab of the settings screen and checks which screen each
 * one starts. setUp stores two preference values before SettingActivity is built. Each tap goes
 * through Ui.clickItem or Ui.click, and Ui.next then builds the activity from the intent that the
 * tap started.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity settings;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit()
                .putInt("START", 0).putString("YEAR", "2024年").commit();
        settings = open(SettingActivity.class, new Intent());
    }

    /**
     * Each call uses up one started intent, so rows are opened strictly one after another. If the
     * tap starts nothing, Ui.next fails the test.
     */
    private Activity openRow(int listId, int position) throws Exception {
        clickItem(settings, listId, position);
        return next(settings);
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        // The first row of listView3 is expected to begin with the YEAR value written in setUp.
        assertTrue(rows(settings, R.id.listView3).startsWith("2024年"));
        assertEquals(FamilyListActivity.class, openRow(R.id.listView1, 0).getClass());
        assertEquals(HospitalListActivity.class, openRow(R.id.listView1, 1).getClass());
        assertEquals(FamilySwitchActivity.class, openRow(R.id.listView2, 0).getClass());
        assertEquals(SettingEmailActivity.class, openRow(R.id.listView3, 0).getClass());
        Activity info = openRow(R.id.listView4, 0);
        // This row is checked by the text it shows rather than by its class. Row 1 of listView4 is
        // never opened.
        assertTrue(texts(info).contains("確定申告について"));
        assertEquals(AppGuideActivity.class, openRow(R.id.listView4, 2).getClass());
        Activity terms = openRow(R.id.listView4, 3);
        assertEquals("https://corp.health-notes.example/terms", terms.getIntent().getStringExtra("url"));
        Activity privacy = openRow(R.id.listView4, 4);
        assertEquals(LornelioActivity.class, privacy.getClass());
        Activity qa = openRow(R.id.listView4, 5);
        // "%40" is the URL encoding of '@', so the address parameter must begin with "tsuin@".
        assertTrue(qa.getIntent().getStringExtra("url").startsWith("https://www.health-notes.example/lp/app_qa?appName=tsuin&address=tsuin%40"));
        assertTrue(texts(qa).contains("よくある質問"));

        // The last row is scrolled to and tapped on Robolectric's default screen.
        ListView last = settings.findViewById(R.id.listView5);
        // Asks the list's ancestors to scroll it into view. Without this the row could lie outside
        // the window, and the touch below would miss it.
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        idle();
        View row = last.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The tap lands at the row's centre in window coordinates. For example, a row at (0, 1500)
        // that is 1080 by 100 gives (540, 1550).
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later make a tap. Sending them through the decor view runs
        // the real touch path, unlike the performItemClick that clickItem uses.
        settings.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        settings.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper clock by one second lets delayed callbacks posted by the tap run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CalendarImportActivity.class, next(settings).getClass());

        click(settings, R.id.tab_calendar);
        assertEquals(CalendarActivity.class, next(settings).getClass());
        click(settings, R.id.tab_report);
        assertEquals(ReportActivity.class, next(settings).getClass());
    }
}
