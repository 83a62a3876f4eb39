/*
 * Robolectric tests for the yearly report: a table with one column per visit, rows of its values,
 * and a total, limited to the chosen year and, after picking one, a single month. The fixture
 * stores two members, one switched on and one switched off. It also stores records in March and
 * April of 2024, one from December 2023, and a second fare on the March record. Other checks open
 * a record from a date cell, show the memo from its cell, and edit or delete through the date
 * cell's context menu.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // YEAR is set to 2024年, so the report opens on that year with every month.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit()
                .putInt("START", 0).putString("YEAR", "2024年").commit();
        long taro = Data.family("太郎", true);
        long hanako = Data.family("花子", false);
        // This March 5 record carries pays of 3000 and 500, a fare of 420 and the memo 風邪薬.
        // extraFare adds a second fare of 1500 with transport 2.
        long march = Data.record(taro, 2024, 3, 5, "中央病院", 3000, 500, 420, 1, "風邪薬");
        Data.extraFare(march, 2, 1500, 2);
        Data.record(taro, 2024, 4, 1, "東病院", 2000, -1, -1, -1, "");
        // Hanako's 9999 and the 7777 from December 2023 must never reach the table or the total.
        Data.record(hanako, 2024, 3, 6, "中央病院", 9999, -1, -1, -1, "");
        Data.record(taro, 2023, 12, 1, "中央病院", 7777, -1, -1, -1, "");
    }

    /** The texts of a row of the report's table: row 0 holds the dates (graph row 1). */
    private static String row(Activity report, int index) {
        // Joins each cell's text with a trailing bar, so a row with two cells reads like
        // 3000円|2000円|.
        TableRow row = (TableRow) ((TableLayout) report.findViewById(R.id.DataTable)).getChildAt(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(((TextView) row.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    private static TextView cell(Activity report, int row, int column) {
        // Returns the TextView at the given row and column of the report table.
        return (TextView) ((TableRow) ((TableLayout) report.findViewById(R.id.DataTable)).getChildAt(row)).getChildAt(column);
    }

    @Test
    public void yearAndMonthOfTheMembersSwitchedOn() throws Exception {
        Activity report = open(ReportActivity.class, new Intent());
        assertEquals("2024年---月分", ((TextView) report.findViewById(R.id.reportTerm)).getText().toString());
        // Only Taro's two 2024 visits appear, in date order, one per column.
        assertEquals("2024/3/5|2024/4/1|", row(report, 0));
        assertEquals("太郎|太郎|", row(report, 1));
        assertEquals("3000円|2000円|", row(report, 3));
        // Row 10 holds the second fare. The April visit has none and shows -円.
        assertEquals("1500円|-円|", row(report, 10));
        // 6920 is March's 3000 + 420 + 1500 plus April's 2000. The 500 on the March record is not
        // part of the total.
        assertEquals("6920円", ((TextView) report.findViewById(R.id.total_money)).getText().toString());

        // The term picker: March only.
        click(report, R.id.reportTerm);
        Activity term = next(report);
        // Position 3 in the month list selects March, as the reopened report shows.
        click(term, R.id.setting_email_finish);
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, 3, 3);
        idle();
        // The report is opened again so that it reads the newly stored term.
        report = open(ReportActivity.class, new Intent());
        assertEquals("2024/3/5|", row(report, 0));
        // With March only, the total drops to 3000 + 420 + 1500 = 4920.
        assertEquals("4920円", ((TextView) report.findViewById(R.id.total_money)).getText().toString());

        // The memo cell shows the memo; a date cell opens its record.
        TextView memo = cell(report, 14, 0);
        memo.performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("風邪薬"));
        // Clicking the date cell opens that visit's record with DBID 1.
        cell(report, 0, 0).performClick();
        Activity record = next(report);
        assertEquals(TsuinRecordActivity.class, record.getClass());
        assertEquals(1, record.getIntent().getIntExtra("DBID", 0));
    }

    @Test
    public void longPressEditsOrDeletes() throws Exception {
        Activity report = open(ReportActivity.class, new Intent());
        // Column 1 is the April 1 visit, stored with DBID 2.
        TextView date = cell(report, 0, 1);
        ContextMenuBuilder menu = new ContextMenuBuilder(report);
        // The context menu is built and its items chosen by calling the activity directly, in
        // place of a long press. Item 0 edits and item 1 deletes.
        report.onCreateContextMenu(menu, date, null);
        report.onContextItemSelected(menu.getItem(0));
        // The edit item opens the record for this column's DBID.
        assertEquals(2, next(report).getIntent().getIntExtra("DBID", 0));

        menu = new ContextMenuBuilder(report);
        report.onCreateContextMenu(menu, date, null);
        report.onContextItemSelected(menu.getItem(1));
        // After the delete is confirmed, the table is redrawn with March 5 alone, and the graph
        // stays visible.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024/3/5|", row(report, 0));
        assertFalse(row(report, 1).contains("花子"));
        assertEquals(View.VISIBLE, report.findViewById(R.id.graph_scroll).getVisibility());
    }
}
