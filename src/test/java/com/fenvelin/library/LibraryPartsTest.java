/*
 * Robolectric tests of smaller library parts: the tutorial overlay stepping through its targets,
 * the install referrer receiver, the checks on other apps' install state and the update message
 * version code, and how PRAnalytics splits long screen names. Results are read from
 * PRSystemDatabase, the shadow PackageManager and ShadowLog, so each test checks stored or logged
 * effects.
 */
package com.fenvelin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.receiver.PRReferrerReceiver;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRTutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void tutorialSpotlightsEachTargetInTurn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = activity.findViewById(android.R.id.content);
        Button first = new Button(activity);
        Button second = new Button(activity);
        parent.addView(first, new FrameLayout.LayoutParams(200, 100));
        FrameLayout.LayoutParams low = new FrameLayout.LayoutParams(200, 100);
        low.topMargin = 300;
        // The second button sits 300 px lower, so the point (50, 50) is inside the first button
        // and outside the second.
        parent.addView(second, low);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> taps = new ArrayList<>();
        PRTutorialView tutorial = new PRTutorialView(activity);
        tutorial.setParent(parent);
        // Each callback records its tap and returns false, since List.add returns true.
        tutorial.add(first, "ここで記録します", () -> taps.add("inside 1") == false, () -> taps.add("outside 1") == false, 10);
        tutorial.add(second, "ここで設定します", () -> taps.add("inside 2") == false, () -> taps.add("outside 2") == false, 10);
        tutorial.show();
        assertEquals(parent, tutorial.getParent());
        // Polls for up to about 2 s until the overlay has a drawable before tapping.
        for (int i = 0; i < 40 && tutorial.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tutorial.getDrawable() != null);

        long now = SystemClock.uptimeMillis();
        // The first tap lands inside step one's target.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The same point is tapped again until a second entry arrives or the overlay leaves its
        // parent; for step two the point is outside the target, which gives outside 2.
        for (int i = 0; i < 40 && taps.size() == 1 && tutorial.getParent() != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        }
        assertEquals("inside 1", taps.get(0));
        assertEquals("outside 2", taps.get(1));
        // After the last step the overlay is no longer a child of the parent.
        assertFalse(parent.indexOfChild(tutorial) >= 0);
    }

    @Test
    public void referrerIsKeptOnlyTheFirstTime() {
        PRReferrerReceiver receiver = new PRReferrerReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("referrer", "utm_source=ad1"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("referrer", "utm_source=ad2"));
        // A second referrer and an intent with no referrer both leave the first value in system
        // key 8.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals("utm_source=ad1", PRSystemDatabase.getInstance().selectSystem(8L));
    }

    @Test
    public void companyAppsInstallStatesAndVersionCode() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "jp.co.plusr.android.jintsu";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Only this package is added to the shadow PackageManager, so the status string and the
        // per-package answers reflect that single install.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals("0100000000", Util.getMyAppInstallStatus(RuntimeEnvironment.getApplication()));
        assertEquals("Installed", Util.isInstalledwithStringReturn(RuntimeEnvironment.getApplication(), "jp.co.plusr.android.jintsu"));
        assertEquals("None", Util.isInstalledwithStringReturn(RuntimeEnvironment.getApplication(), "jp.co.plusr.WeightNote"));

        // The check is false before any code is stored; once setUpdateMessageVersionCode stores
        // "1", it is true.
        assertFalse(Util.checkUpdateMessageVersionCode(RuntimeEnvironment.getApplication()));
        Util.setUpdateMessageVersionCode(RuntimeEnvironment.getApplication());
        assertEquals("1", Util.getUpdateMessageVersionCode());
        assertTrue(Util.checkUpdateMessageVersionCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void analyticsSplitsLongNamesInto100CharacterParts() {
        ShadowLog.clear();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            // The name is 250 letters cycling from a to z, so each 100-character piece differs.
            name.append((char) ('a' + i % 26));
        }
        PRAnalytics.getInstance().log(name.toString());
        PRAnalytics.getInstance().log("短い画面名");
        PRAnalytics.getInstance().log("設定", name.substring(0, 100), "");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        // The 250 characters become action_0 to action_2, holding 100, 100 and 50 characters.
        assertEquals("log action_0=" + name.substring(0, 100) + " action_1=" + name.substring(100, 200)
                + " action_2=" + name.substring(200), events.get(0));
        // A short name is logged as a single action.
        assertEquals("log action=短い画面名", events.get(1));
        // When a screen name is given, it replaces "log", and a name of exactly 100 characters
        // still uses action_0.
        assertEquals("設定 action_0=" + name.substring(0, 100), events.get(2));
    }
}
