package com.fenvelin.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenvelin.library.activity.PRWebActivity;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextAdTest {

    @Test
    public void textAdShowsAndOpensItsPage() throws Exception {
        AdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(jp.lornelio.tsuin_note.R.style.AppTheme);
        final int[] finished = {-1};
        PRTextAdvertiseDialog.show(activity, code -> finished[0] = code, -1, 5, 10);
        for (int i = 0; i < 100 && finished[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("https://popup.example/app/tsuin_note?uid="));
    }
}
