/*
 * Checks the CSV export started from the mail settings screen. setUp stores one family member with
 * a March visit. That visit has its own fare plus a second taxi fare. setUp also stores an April
 * visit that the stored March period leaves out. send picks the layout and the encoding on the
 * screen, takes the share intent that follows, and reads the attachment back through the content
 * resolver. The tests then match fragments of the text, and check the empty-period message and the
 * refused storage permission.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // START 0 is the value the finished first-start setup leaves, as FirstStartTest checks.
        // YEAR and MONTH choose the period the export covers, so only the March visit below falls
        // inside it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit()
                .putInt("START", 0).putString("YEAR", "2024年").putString("MONTH", "03月分").commit();
        long taro = Data.family("太郎", true);
        // The fill 500 becomes the compensated total, the fare 420 with trans 1 is exported as a
        // bus line, and the memo closes the generic layout.
        long march = Data.record(taro, 2024, 3, 5, "中央病院", 3000, 500, 420, 1, "風邪薬");
        // Trip id 2 labels the line "交通費2" in the generic layout, and trans 2 is exported as a
        // taxi.
        Data.extraFare(march, 2, 1500, 2);
        // The April visit must stay out of the export: the e-Tax total of 4,920 counts only the
        // March amounts.
        Data.record(taro, 2024, 4, 1, "東病院", 2000, -1, -1, -1, "");
    }

    /** Sends the CSV of the stored period in the given layout and encoding, and reads the attachment. */
    private static String send(boolean etax, int encoding, String charset) throws Exception {
        // The permission is granted first so that the right button goes straight to the encoding
        // list and doesn't stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity mail = open(SettingEmailActivity.class, new Intent());
        ((RadioGroup) mail.findViewById(R.id.rdgReport)).check(etax ? R.id.rdbReport2 : R.id.rdbReport1);
        // After the layout radio is set, the right button opens the encoding list. The item
        // clicked next is chosen by its position, and these tests pair position 0 with MS932 and
        // position 1 with UTF-8.
        click(mail, R.id.ButtonRIGHT);
        ((AlertDialog) dialog()).getListView().performItemClick(null, encoding, encoding);
        idle();
        Intent intent = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must come through the app's file provider; reading it below goes through
        // that provider's URI.
        assertEquals("jp.lornelio.tsuin_note.fileprovider", uri.getAuthority());
        try (InputStream in = mail.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The charset must match the encoding picked in the list, or the Japanese labels won't
            // match the expected text.
            return out.toString(charset);
        }
    }

    @Test
    public void genericLayoutInShiftJis() throws Exception {
        ContentValues route = new ContentValues();
        route.put("root_start", "自宅");
        route.put("root_finish", "東駅");
        // Only the March visit has date_d 5 (the April one is on day 1), so only its route gets
        // both ends.
        Data.db().update("table_record", route, "date_d = ?", new String[]{"5"});
        // Read as Excel reads Shift_JIS (Windows-31J), which holds the "～" between the ends.
        String csv = send(false, 0, "MS932");
        assertTrue(csv, csv.contains(",自宅～東駅\n"));
        // The generic layout writes one "label,value" line per field, quotes the names and appends
        // 円 to amounts.
        assertTrue(csv, csv.startsWith("日付,2024/3/5\n家族,\"太郎\"\n病院・薬局,\"中央病院\"\n医療費,3000円\n"));
        assertTrue(csv, csv.contains("交通費2,1500円\n交通手段,タクシー\n"));
        assertTrue(csv, csv.endsWith("メモ,\"風邪薬\"\n"));
    }

    @Test
    public void etaxLayoutInUtf8() throws Exception {
        String csv = send(true, 1, "UTF-8");
        // 4,920 = 3000 expense + 420 own fare + 1500 extra fare, and the April 2000 is not added.
        // The compensated total is the fill of 500.
        assertTrue(csv, csv.contains("医療費の合計,\"4,920\"\n補填される金額の合計,\"500\"\n"));
        assertTrue(csv, csv.contains("日付,医療を受けた人,病院・薬局などの名称,診療・治療,介護保険サービス,医薬品購入,その他の医療費,支払った医療費の額,左のうち、補填される金額\n"));
        // Amounts carry a thousands comma, so they are quoted to keep the comma from splitting the
        // field.
        assertTrue(csv, csv.contains("2024/03/05,\"太郎\",\"中央病院\",\"該当する\",\"\",\"\",\"\",\"3,000\",\"500\"\n"));
        // A fare line leaves the last field, the compensated amount, empty with no quotes, unlike
        // the visit line above.
        assertTrue(csv, csv.contains("2024/03/05,\"太郎\",\"バス\",\"\",\"\",\"\",\"該当する\",\"420\",\n"));
        assertTrue(csv, csv.contains("2024/03/05,\"太郎\",\"タクシー\",\"\",\"\",\"\",\"該当する\",\"1,500\",\n"));
    }

    @Test
    public void emptyPeriodAndRefusedPermission() throws Exception {
        // No record falls in May, so the export has nothing to write.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putString("MONTH", "05月分").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity mail = open(SettingEmailActivity.class, new Intent());
        click(mail, R.id.ButtonRIGHT);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("データがありません。"));

        // Robolectric only records a permission request, so the test replays it through
        // onRequestPermissionsResult with PERMISSION_DENIED and the request's own code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity refused = open(SettingEmailActivity.class, new Intent());
        click(refused, R.id.ButtonRIGHT);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.permission_error_storage), ShadowToast.getTextOfLatestToast());
    }
}
