/*
 * Starts the app from its launcher intent and follows each activity it starts until none follows,
 * then checks where it stopped. A fresh install ends on the guide's first page. With START set to
 * 0 in the Tsuinnote preferences, the app ends on the calendar. Singletons.reset() gives each run
 * a fresh database.
 */
package jp.lornelio.tsuin_note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import core.Singletons;

import lib.KNFirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    /** Launches the splash screen and follows the app until it stops starting activities. */
    private Activity launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Each intent is turned into its activity class by name and taken through setup.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // waitForNext gives the intent the activity started next, or null, which ends the
            // loop.
            intent = AppStart.waitForNext(activity);
        }
        return activity;
    }

    @Test
    public void freshInstallReachesTheGuide() throws Exception {
        Activity last = launch();
        assertEquals(AppGuideActivity.class, last.getClass());
        // The guide opens on page 1 of 3.
        assertEquals("1/3", ((TextView) last.findViewById(R.id.TextCENTER)).getText().toString());
    }

    @Test
    public void afterSetupReachesTheCalendar() throws Exception {
        context.getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
        Activity last = launch();
        assertEquals(CalendarActivity.class, last.getClass());
        ListView list = last.findViewById(R.id.listView1);
        // The calendar's day list shows two rows on a fresh database.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(KNFirebaseUtil.INSTANCE.getCid(context));
    }
}
