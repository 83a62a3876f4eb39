/*
 * Walks the first-start path from the password screen opened with SPLASH 1. It runs through the
 * three guide pages and the four numbered setup steps (hospitals, a family name, the family list,
 * the switches), back to the guide and on to the settings with a completion toast. The second test
 * shows that a step number kept in the FIR_COUNT preference makes the same launch resume at that
 * step. Each screen is reached from the previous one, so the steps have to run in this order.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void setupWalksTheFourStepsToTheSettings() throws Exception {
        Activity guide = open(SettingPasswordActivity.class, new Intent().putExtra("SPLASH", 1));
        guide = next(guide);
        assertEquals(AppGuideActivity.class, guide.getClass());
        // Right then left returns to page 1 without closing the guide, so left on a later page
        // steps back rather than leaving.
        click(guide, R.id.ButtonRIGHT);
        click(guide, R.id.ButtonLEFT);
        assertTrue(texts(guide).contains("1/3"));
        assertFalse(guide.isFinishing());
        click(guide, R.id.ButtonRIGHT);
        click(guide, R.id.ButtonRIGHT);
        assertTrue(texts(guide).contains("3/3"));
        // Right on the last page, 3/3, leaves the guide for setup step 1.
        click(guide, R.id.ButtonRIGHT);

        Activity hospitals = next(guide);
        assertTrue(texts(hospitals).contains("初期設定 1/4"));
        // With no hospitals yet, row 0 opens the add screen.
        clickItem(hospitals, R.id.listView1, 0);
        Activity hospital = next(hospitals);
        clickItem(hospital, R.id.listView1, 0);
        answer("中央病院");
        click(hospital, R.id.ButtonRIGHT);
        returnResult(hospitals, hospital);
        assertTrue(rows(hospitals, R.id.listView1).startsWith("中央病院"));

        click(hospitals, R.id.next_button);
        Activity family = next(hospitals);
        assertTrue(texts(family).contains("初期設定 2/4"));
        // Going on without a name shows a warning that has to be dismissed before the name row can
        // be used.
        click(family, R.id.next_button);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("名前が入力されていません"));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        clickItem(family, R.id.listView1, 0);
        answer("太郎");
        click(family, R.id.next_button);

        Activity families = next(family);
        assertTrue(texts(families).contains("初期設定 3/4"));
        assertTrue(rows(families, R.id.listView1).startsWith("太郎"));
        click(families, R.id.next_button);

        Activity switches = next(families);
        assertTrue(texts(switches).contains("初期設定 4/4"));
        click(switches, R.id.next_button);
        // The switch step starts exactly one screen, the guide again, and nothing after it.
        Intent done = shadowOf(switches).getNextStartedActivity();
        assertEquals(AppGuideActivity.class.getName(), done.getComponent().getClassName());
        assertNull(shadowOf(switches).getNextStartedActivity());
        // The guide opened with that intent goes straight on to the settings and shows the
        // completion toast.
        Activity settings = next(open(AppGuideActivity.class, done));
        assertEquals(SettingActivity.class, settings.getClass());
        assertEquals("初期設定が完了しました！", ShadowToast.getTextOfLatestToast());

        // The default of 1 makes the check prove that START was written as 0, not just left unset.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).getInt("START", 1));
    }

    @Test
    public void launchInTheMiddleOfSetupResumesAtTheKeptStep() throws Exception {
        // Step 3 is kept, so the launch skips the guide and the first two steps and opens the
        // family list at 3/4.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("FIR_COUNT", 3).commit();
        Activity resumed = next(open(SettingPasswordActivity.class, new Intent().putExtra("SPLASH", 1)));
        assertEquals(FamilyListActivity.class, resumed.getClass());
        assertTrue(texts(resumed).contains("初期設定 3/4"));
    }
}
