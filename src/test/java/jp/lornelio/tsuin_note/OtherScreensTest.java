/*
 * Robolectric tests for the smaller screens: the privacy page, the question form that hands off to
 * a mail chooser, the camera screen's result, the update notice dialog, and a dialog fragment that
 * lets only one dialog show at a time. Each test first clears the shared singletons and stores
 * START as 0. It then drives an activity through the Ui helpers and checks the intent, dialog
 * text, preference or file that the action leaves behind.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import core.ExclusiveDialogFragment;
import core.Singletons;
import core.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() throws Exception {
        // Clearing what Singletons holds before every test keeps state built by one test out of
        // the next one's activities.
        Singletons.reset();
        // commit rather than apply writes START synchronously, so the value is already stored when
        // the first activity of the test reads the Tsuinnote preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
    }

    @Test
    public void privacyShowsItsPage() {
        // The page is checked through the shadow's last loaded URL, because the WebView itself
        // renders nothing under Robolectric.
        Activity privacy = open(PrivacyActivity.class, new Intent());
        WebView web = privacy.findViewById(R.id.webView1);
        assertEquals("https://notes-app.example/about/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void questionGoesToAMailWithItsTopicAndText() {
        Activity qa = open(QAActivity.class, new Intent());
        // With no topic chosen, the right button must raise the prompt dialog instead of sending
        // anything. The null check after the dialog is dismissed proves that no intent was
        // started.
        click(qa, R.id.ButtonRIGHT);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("トピックを入力してください。"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(qa).getNextStartedActivity());

        ((Spinner) qa.findViewById(R.id.topic_spinner)).setSelection(2);
        ((EditText) qa.findViewById(R.id.qa_edit)).setText("写真が保存できません");
        // With the topic at spinner position 2 and a message typed, the same button starts a
        // chooser. Its EXTRA_INTENT wraps an ACTION_SEND mail whose subject is the app name plus
        // the chosen topic. Its body begins with the typed text and a newline.
        click(qa, R.id.ButtonRIGHT);
        Intent chooser = shadowOf(qa).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("通院ノート : 不具合の報告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("写真が保存できません\n"));
    }

    @Test
    public void cameraSavesWhatItTakesAndReturnsWhere() {
        Activity camera = open(CameraActivity.class, new Intent().putExtra("SEL_PIC", "pay"));
        SurfaceView surface = camera.findViewById(R.id.surface_view);
        // The fake surface holder only records callbacks, so each one is invoked with
        // surfaceCreated by hand to bring the camera screen to the point where a touch can take a
        // picture.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is the whole gesture. The screen is expected to save
        // the shot, set its result and finish on that one event.
        camera.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        String folder = result.getStringExtra("FOLDER_PATH");
        // The folder is passed as the failure message so that a wrong path shows up in the test
        // report.
        assertTrue(folder, folder.endsWith("/plusr/tsuin_note/"));
        assertTrue(result.getStringExtra("FILE_NAME").endsWith(".jpg"));
        assertTrue(new File(folder, result.getStringExtra("FILE_NAME")).exists());
        // SEL_PIC given at launch ("pay") comes back unchanged, which lets the caller tell which
        // picture slot the shot belongs to.
        assertEquals("pay", result.getStringExtra("SEL_PIC"));
    }

    @Test
    public void updateDialogIsRecordedForItsCodeAndOpensTheSettings() throws Exception {
        Activity calendar = open(CalendarActivity.class, new Intent());
        // idle lets work posted by updateDialog run, so that the dialog exists before it is read.
        new UpdateDialog(calendar).updateDialog(3);
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()), texts(dialog().getWindow().getDecorView()).contains("アプリ外のカレンダーから予定を取り込む機能"));
        // The default of true makes the check fail if the key was never written. Showing the
        // notice for code 3 must store first_pref3 as false in the Pref preferences.
        assertFalse(calendar.getSharedPreferences("Pref", 0).getBoolean("first_pref3", true));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button of this notice leads to SettingActivity.
        assertEquals(SettingActivity.class, next(calendar).getClass());
    }

    @Test
    public void exclusiveDialogKeepsOneAtATime() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is applied to the bare host before any dialog is shown from it.
        host.setTheme(R.style.AppTheme);
        ExclusiveDialogFragment first = new ExclusiveDialogFragment();
        first.show(host.getSupportFragmentManager());
        // executePendingTransactions makes show take effect at once, so getDialog returns the live
        // dialog and not null.
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog firstDialog = first.getDialog();
        assertTrue(firstDialog.isShowing());
        ExclusiveDialogFragment second = new ExclusiveDialogFragment();
        second.show(host.getSupportFragmentManager());
        host.getSupportFragmentManager().executePendingTransactions();
        // Showing the second fragment must dismiss the first one's dialog while the new one stays
        // up.
        assertFalse(firstDialog.isShowing());
        assertTrue(second.getDialog().isShowing());
    }
}
