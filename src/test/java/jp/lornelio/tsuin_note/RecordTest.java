/*
 * Robolectric tests for visit records and the fare screen (RootActivity) that the record opens.
 * They cover creating a record through every field and reading it back, stepping between records
 * with the arrows, and the fare screen's add, edit, delete and refusal paths. They also cover
 * pictures whose file path cannot be read, and the fare screen keeping its values through
 * recreation. Each test starts with one family member and one hospital stored. The checks read
 * back either the record screen or the record tables through a writable database.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import core.AppDatabase;
import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Writable handle on the app database, used to read and change record rows directly, apart
     * from the screens.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
        // Storage permission is granted up front, so picture choices go to the picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The family and hospital pickers used below each offer this single entry at position 0.
        Data.family("太郎", true);
        Data.hospital("中央病院");
    }

    private static String text(Activity screen, int id) {
        // Reads the text of an EditText field, the form in which the record screen shows each
        // value.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void choose(int position) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** Adds a fare through RootActivity from the record's add row. */
    private static void addFare(Activity record, String amount, int transport, String from, String to) throws Exception {
        ListView fares = record.findViewById(R.id.trans_listview);
        // The fare list's last row is its add row. Clicking it opens RootActivity, and new fares
        // are always added from there.
        clickItem(record, R.id.trans_listview, fares.getCount() - 1);
        Activity root = next(record);
        click(root, R.id.edit_fare);
        answer(amount);
        click(root, R.id.edit_trans);
        choose(transport);
        // Picking a transport only marks it, and the positive button confirms the choice.
        press(DialogInterface.BUTTON_POSITIVE);
        click(root, R.id.edit_start);
        answer(from);
        click(root, R.id.edit_finish);
        answer(to);
        // The left button saves the fare. returnResult then hands the fare screen's result back to
        // the record, which adds the row to its list.
        click(root, R.id.ButtonLEFT);
        returnResult(record, root);
    }

    @Test
    public void newRecordIsSavedAndReadsBackTheSame() throws Exception {
        // MODE -1 with SEL_DATE opens an empty new record, which has no delete row.
        Activity record = open(TsuinRecordActivity.class, new Intent().putExtra("MODE", -1).putExtra("SEL_DATE", "20240315"));
        assertEquals(View.GONE, record.findViewById(R.id.delete_linear).getVisibility());
        click(record, R.id.edit_date);
        ((DatePickerDialog) dialog()).updateDate(2024, 2, 16);
        // The month given to updateDate is zero-based, so 2 is March. Confirming the date opens
        // the time picker, and 16 March 2024 at 14:05 later reads back as 2024年3月16日(土) 14:05.
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) dialog()).updateTime(14, 5);
        press(DialogInterface.BUTTON_POSITIVE);

        click(record, R.id.edit_family);
        Activity family = next(record);
        ListView members = family.findViewById(R.id.listView1);
        // The member row is built through the adapter and its check clicked directly, so the first
        // (only) member is selected.
        members.getAdapter().getView(0, null, members).findViewById(R.id.check).performClick();
        click(family, R.id.ButtonLEFT);
        returnResult(record, family);

        click(record, R.id.edit_hospital);
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        click(record, R.id.edit_pay1);
        answer("3000");
        click(record, R.id.edit_pay2);
        answer("500");
        // Checks 1 and 3 are toggled through their surrounding layouts. The read-back expects
        // exactly {true, false, true, false} for the four boxes.
        click(record, R.id.check1_layout);
        click(record, R.id.check3_layout);
        click(record, R.id.memo);
        answer("風邪薬");
        // Transport positions show as names in the fare rows: 1 reads as バス and 2 as タクシー.
        addFare(record, "420", 1, "自宅", "中央病院");
        addFare(record, "1500", 2, "中央病院", "薬局");

        // The receipt from the gallery: the picker's answer is played here.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        // A few bytes are written to a cache file to serve as the receipt image offered by the
        // gallery.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Uri picked = Gallery.install(photo);
        click(record, R.id.pic_regist);
        // Position 1 of the picture dialog is the gallery option. It starts ACTION_OPEN_DOCUMENT
        // for a result instead of opening the camera.
        choose(1);
        Intent picker = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker's answer is delivered by hand, with the installed Uri as its data, as if the
        // user had chosen that file.
        shadowOf(record).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        click(record, R.id.ButtonRIGHT);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("通院記録を更新しました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the success dialog is dismissed, saving a new record leads to CalendarActivity.
        assertEquals(CalendarActivity.class, next(record).getClass());

        // DBID 1 reopens the record just saved, since it is the only row in the table.
        Activity saved = open(TsuinRecordActivity.class, new Intent().putExtra("DBID", 1));
        assertEquals("2024年3月16日(土) 14:05", text(saved, R.id.edit_date));
        assertEquals("太郎", text(saved, R.id.edit_family));
        assertEquals("中央病院", text(saved, R.id.edit_hospital));
        assertEquals("3000 円", text(saved, R.id.edit_pay1));
        assertEquals("500 円", text(saved, R.id.edit_pay2));
        assertEquals("風邪薬", text(saved, R.id.memo));
        boolean[] checks = {true, false, true, false};
        int[] ids = {R.id.check1, R.id.check2, R.id.check3, R.id.check4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(checks[i], ((CheckBox) saved.findViewById(ids[i])).isChecked());
        }
        // The fare list keeps its add row as the last line, after the two saved fares.
        assertEquals("交通費 1 バス 420 円\n交通費 2 タクシー 1500 円\n交通費項目を追加する\n", rows(saved, R.id.trans_listview));
        // The picture view's tag holds the chosen Uri as a string, and this is how the saved
        // picture is identified.
        assertEquals(picked.toString(), saved.findViewById(R.id.pay_pic).getTag());
        // The record row itself stores the first fare's start and finish, so those columns hold
        // that fare's two places.
        try (Cursor c = db.rawQuery("select root_start, root_finish from table_record", null)) {
            c.moveToFirst();
            assertEquals("自宅", c.getString(0));
            assertEquals("中央病院", c.getString(1));
        }

        click(saved, R.id.delete_button);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the record must also remove its fare rows, so both counts are read in one
        // query.
        try (Cursor c = db.rawQuery("select (select count(*) from table_record), (select count(*) from table_trans_record)", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
    }

    private static Bitmap image(Activity screen, int id) {
        // The cast assumes the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrowsStepToThePreviousAndNextRecords() {
        // Three records of member 1, on 1, 10 and 20 March. DBID 2 opens the middle one, so each
        // arrow has a neighbour.
        Data.record(1, 2024, 3, 1, "中央病院", -1, -1, -1, -1, "一日");
        Data.record(1, 2024, 3, 10, "中央病院", -1, -1, -1, -1, "十日");
        Data.record(1, 2024, 3, 20, "中央病院", -1, -1, -1, -1, "二十日");
        Activity record = open(TsuinRecordActivity.class, new Intent().putExtra("DBID", 2));
        assertFalse(image(record, R.id.left).sameAs(image(record, R.id.right)));
        for (int id : new int[]{R.id.pay_info, R.id.fare_info, R.id.pay_kubun_info}) {
            // Each info icon's parent holds only the one label 説明, so nothing else appears beside
            // the icons.
            assertEquals("説明\n", texts((View) record.findViewById(id).getParent()));
        }
        // Left from the 10th reaches the 1st. Right from there returns to the 10th, and a second
        // right reaches the 20th.
        click(record, R.id.left);
        assertEquals("一日", text(record, R.id.memo));
        click(record, R.id.right);
        assertEquals("十日", text(record, R.id.memo));
        click(record, R.id.right);
        assertEquals("二十日", text(record, R.id.memo));
    }

    @Test
    public void fareScreenReturnsItsValuesAndRefusesAnEmptyFare() throws Exception {
        Activity record = open(TsuinRecordActivity.class, new Intent().putExtra("MODE", -1).putExtra("SEL_DATE", "20240315"));
        // On a new record, position 0 is the add row, as the list holds no fares yet.
        clickItem(record, R.id.trans_listview, 0);
        Activity empty = next(record);
        click(empty, R.id.ButtonLEFT);
        // Saving with no fare entered shows a toast, finishes the screen and returns
        // RESULT_CANCELED, so no empty fare row is added.
        assertEquals("交通費が入力されていません。", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        addFare(record, "300", 0, "A駅", "B駅");
        // After one fare is added, position 0 is that fare, and clicking it opens the fare screen
        // filled with its values.
        clickItem(record, R.id.trans_listview, 0);
        Activity edit = next(record);
        // Non-digits are stripped because the fare field shows the amount with its currency text.
        assertEquals("300", text(edit, R.id.edit_fare).replaceAll("[^0-9]", ""));
        assertEquals("電車", text(edit, R.id.edit_trans));
        assertEquals("A駅", text(edit, R.id.edit_start));
        click(edit, R.id.delete_button);
        returnResult(record, edit);
        // Deleting from the fare screen leaves only the add row in the record's list.
        assertEquals("交通費項目を追加する\n", rows(record, R.id.trans_listview));
        assertFalse(rows(record, R.id.trans_listview).contains("300"));
    }

    @Test
    public void arrowFromANewEntryPassesOverMembersSwitchedOff() {
        // Hanako's member is stored switched off, and her record on 10 March lies between the new
        // entry and member 1's record.
        long hanako = Data.family("花子", false);
        Data.record(1, 2024, 3, 1, "中央病院", -1, -1, -1, -1, "一日");
        Data.record(hanako, 2024, 3, 10, "中央病院", -1, -1, -1, -1, "花子の十日");
        Activity record = open(TsuinRecordActivity.class, new Intent().putExtra("MODE", -1).putExtra("SEL_DATE", "20240315"));
        // From a new entry dated 15 March, left skips Hanako's record on the 10th and lands on
        // member 1's record on the 1st.
        click(record, R.id.left);
        assertEquals("一日", text(record, R.id.memo));
    }

    @Test
    public void picturesShowWhenTheirFileCannotBeReadForItsTurn() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket.jpg");
        // A real 8×8 JPEG is written with ImageIO, so the content Uri serves an image that
        // decodes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The data query parameter names a path that does not exist, so the picture must be loaded
        // from the content Uri itself.
        String picked = Gallery.install(photo).buildUpon().appendQueryParameter("data", "/nowhere/ticket.jpg").build().toString();
        long id = Data.record(1, 2024, 3, 1, "中央病院", 3000, -1, -1, -1, "");
        // The Uri is put into image_expense directly, since no screen is used to attach this
        // picture.
        db.execSQL("update table_record set image_expense = ? where _id = ?", new Object[]{picked, id});
        Activity record = open(TsuinRecordActivity.class, new Intent().putExtra("DBID", (int) id));
        assertNotNull(image(record, R.id.pay_pic));
        Activity fare = open(RootActivity.class, new Intent().putExtra("intent_fare", 300).putExtra("intent_trans", 0)
                .putExtra("intent_start", "").putExtra("intent_finish", "").putExtra("intent_path", picked));
        // The fare screen given the same Uri as intent_path must also show the picture.
        assertNotNull(image(fare, R.id.fare_pic));
    }

    @Test
    public void fareScreenTakesWholeYenKeepsTheCheckedTransportAndItsEntriesThroughRecreation() throws Exception {
        // The fare screen opens with fare 300, transport 2, both places, an old picture path and
        // intent_id 1.
        Intent given = new Intent().putExtra("intent_fare", 300).putExtra("intent_trans", 2).putExtra("intent_start", "A駅")
                .putExtra("intent_finish", "B駅").putExtra("intent_path", "content://test.gallery/old.jpg").putExtra("intent_id", 1);
        ActivityController<RootActivity> screen = Robolectric.buildActivity(RootActivity.class, given).setup();
        click(screen.get(), R.id.edit_trans);
        // The transport dialog is confirmed without a new pick. The transport given at launch, 2,
        // stays checked and reads as タクシー.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("タクシー", text(screen.get(), R.id.edit_trans));
        click(screen.get(), R.id.edit_fare);
        EditText amount = field();
        amount.setText("");
        // Keys 1, period and 5 are typed into the fare field. The field shows 15 円 afterwards, so
        // the period does not end up in the amount.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("15 円", text(screen.get(), R.id.edit_fare));
        click(screen.get(), R.id.edit_start);
        answer("C駅");
        // Removing the picture and confirming clears the path, which comes back as an empty
        // intent_path.
        click(screen.get(), R.id.pic_delete);
        press(DialogInterface.BUTTON_POSITIVE);

        // Recreation throws away the activity instance. The fare, transport, start and cleared
        // path must still come back in the result.
        screen.recreate();
        click(screen.get(), R.id.ButtonLEFT);
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals(15, result.getIntExtra("intent_fare", 0));
        assertEquals(2, result.getIntExtra("intent_trans", 0));
        assertEquals("C駅", result.getStringExtra("intent_start"));
        assertEquals("", result.getStringExtra("intent_path"));
    }
}
