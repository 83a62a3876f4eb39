/*
 * Drives the family list screen through adding, editing and soft-deleting members. It reads the
 * stored columns back with a query after each step, and checks that the last remaining member
 * can't be deleted. The second test turns one member off on the settings switch screen. It then
 * checks that both the member count in the settings and the calendar's day list drop that member.
 * add relies on the add row always being the list's last row.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import core.AppDatabase;
import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
    }

    /** Adds a member from the family list's add row. */
    private static void add(Activity families, String name) throws Exception {
        ListView list = families.findViewById(R.id.listView1);
        // The add row is the last row of the list, so count - 1 picks it whatever the number of
        // members.
        clickItem(families, R.id.listView1, list.getCount() - 1);
        Activity member = next(families);
        assertTrue(texts(member).contains("家族登録"));
        // Row 0 asks for the name. Row 2 opens the sex dialog, which is then cancelled, so the
        // stored sex stays -1.
        clickItem(member, R.id.listView1, 0);
        answer(name);
        // The sex dialog left by back chooses nothing.
        clickItem(member, R.id.listView1, 2);
        dialog().cancel();
        idle();
        click(member, R.id.ButtonRIGHT);
        // The list rows are compared only after the member screen's result has been handed back to
        // the list.
        returnResult(families, member);
    }

    private static Cursor member(String name) {
        // The column order relation, sex, switch, del is what the indexes 0 to 3 below rely on.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select relation, sex, switch, del from table_family where name = ?", new String[]{name});
    }

    @Test
    public void addsEditsAndSoftDeletesWhileOneStays() throws Exception {
        Activity families = open(FamilyListActivity.class, new Intent());
        add(families, "太郎");
        add(families, "花子");
        assertEquals("太郎 本人\n花子 本人\n家族を追加する\n", rows(families, R.id.listView1));
        try (Cursor c = member("太郎")) {
            c.moveToFirst();
            // The cancelled sex dialog leaves sex at -1.
            assertEquals(-1, c.getInt(1));
        }

        // Edit: relation and sex.
        clickItem(families, R.id.listView1, 1);
        Activity edit = next(families);
        assertTrue(texts(edit).contains("家族編集"));
        clickItem(edit, R.id.listView1, 1);
        answer("妻");
        clickItem(edit, R.id.listView1, 2);
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the sex list confirmed with the positive button stores sex 1, as checked
        // below.
        press(DialogInterface.BUTTON_POSITIVE);
        click(edit, R.id.ButtonRIGHT);
        returnResult(families, edit);
        try (Cursor c = member("花子")) {
            c.moveToFirst();
            assertEquals("妻", c.getString(0));
            assertEquals(1, c.getInt(1));
        }

        // Soft delete: the row stays in the table, off and marked deleted.
        assertTrue(longClickItem(families, R.id.listView1, 1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("太郎 本人\n家族を追加する\n", rows(families, R.id.listView1));
        try (Cursor c = member("花子")) {
            c.moveToFirst();
            // switch and del both turn 0, while Data.family writes del 1 for a live member.
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        // 太郎 is now the only member, so the delete is refused with a message and his row stays
        // first.
        longClickItem(families, R.id.listView1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("家族は最低一人以上登録してください"));
        assertTrue(rows(families, R.id.listView1).startsWith("太郎"));
    }

    @Test
    public void switchedOffMembersLeaveTheCalendarAndTheCount() throws Exception {
        Calendar today = Calendar.getInstance();
        // Both members get a visit today, so both would appear on the calendar's day list if
        // switched on.
        for (String name : new String[]{"太郎", "花子"}) {
            long id = Data.family(name, true);
            Data.record(id, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), "", -1, -1, -1, -1, "");
        }

        Activity settings = open(SettingActivity.class, new Intent());
        // The count in the settings covers only switched-on members, here both.
        assertTrue(rows(settings, R.id.listView2).startsWith("現在2人分"));
        clickItem(settings, R.id.listView2, 0);
        Activity switches = next(settings);
        ListView list = switches.findViewById(R.id.listView1);
        CheckBox second = list.getAdapter().getView(1, null, list).findViewById(R.id.check);
        // Clicking the check box of row 1 (花子) unchecks it. The left button then closes the
        // screen, and the count drops to one.
        second.performClick();
        assertFalse(second.isChecked());
        click(switches, R.id.ButtonLEFT);
        returnResult(settings, switches);
        assertTrue(rows(settings, R.id.listView2).startsWith("現在1人分"));

        Activity calendar = open(CalendarActivity.class, new Intent());
        // The calendar opens on today, where only 太郎's visit is still listed.
        String dayList = rows(calendar, R.id.listView1);
        assertTrue(dayList, dayList.contains("太郎"));
        assertFalse(dayList, dayList.contains("花子"));
    }
}
