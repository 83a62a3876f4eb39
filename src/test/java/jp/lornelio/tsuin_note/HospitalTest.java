/*
 * Drives the hospital list through adding, editing and deleting a hospital. The add screen hides
 * the map and phone buttons and refuses an empty name. On the edit screen, once an address and a
 * number are entered, the buttons show icons and start a map view and a dial intent built from
 * those values. Row buttons are read from row views the list's adapter builds afresh, not from the
 * views on screen.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
    }

    private static View rowButton(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView1);
        // getView with no view to reuse builds a new row, so its button reflects the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.row_button);
    }

    /** The map and phone buttons' images carry a word: not one plain colour. */
    private static void assertCarriesAWord(View button) {
        // The cast expects a BitmapDrawable, and any other drawable fails the test with a
        // ClassCastException. More than one distinct pixel value means the icon is not a single
        // flat colour.
        Bitmap icon = ((BitmapDrawable) ((ImageButton) button).getDrawable()).getBitmap();
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        assertTrue(Arrays.stream(pixels).distinct().count() > 1);
    }

    /**
     * Native graphics are needed so the icon bitmaps hold drawn pixels for assertCarriesAWord.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsEditsAndDeletesWithMapAndPhoneButtons() throws Exception {
        Activity hospitals = open(HospitalListActivity.class, new Intent());
        clickItem(hospitals, R.id.listView1, 0);
        Activity add = next(hospitals);
        // Rows 1 and 2 are the address and the phone; while adding, their buttons are GONE.
        assertEquals(View.GONE, rowButton(add, 1).getVisibility());
        assertEquals(View.GONE, rowButton(add, 2).getVisibility());
        click(add, R.id.ButtonRIGHT);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("病院名が入力されていません"));
        press(DialogInterface.BUTTON_POSITIVE);
        clickItem(add, R.id.listView1, 0);
        answer("中央病院");
        click(add, R.id.ButtonRIGHT);
        returnResult(hospitals, add);
        assertEquals("中央病院\n病院を追加する\n", rows(hospitals, R.id.listView1));

        clickItem(hospitals, R.id.listView1, 0);
        Activity edit = next(hospitals);
        clickItem(edit, R.id.listView1, 1);
        answer("東京都千代田区1-1");
        clickItem(edit, R.id.listView1, 2);
        answer("0312345678");
        assertCarriesAWord(rowButton(edit, 1));
        assertCarriesAWord(rowButton(edit, 2));
        rowButton(edit, 1).performClick();
        Intent map = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address is put after "geo:0,0?q=" as entered, with no encoding.
        assertEquals("geo:0,0?q=東京都千代田区1-1", map.getData().toString());
        rowButton(edit, 2).performClick();
        Intent dial = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getData().toString());
        clickItem(edit, R.id.listView1, 0);
        answer("東病院");
        click(edit, R.id.ButtonRIGHT);
        returnResult(hospitals, edit);
        // Renaming keeps the single row and only changes its text.
        assertEquals("東病院\n病院を追加する\n", rows(hospitals, R.id.listView1));

        assertTrue(longClickItem(hospitals, R.id.listView1, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the delete only the add row is left.
        assertEquals("病院を追加する\n", rows(hospitals, R.id.listView1));
    }
}
