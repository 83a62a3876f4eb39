/*
 * Robolectric tests for the app's numeric password: registering it from the settings toggle,
 * checking it at launch, asking again when the app returns from outside, and removing it. A second
 * test checks that coming back from an outside app the app itself opened (a mail chooser or a
 * document picker) does not ask again. The helpers type into p_edit and press the right button.
 * They also read the top dialog's text and reach the password screen through row 1 of the settings
 * list.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import core.Encryptor;
import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from cleared singletons, so a password switch saved by one test is not
        // seen by the next.
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
    }

    private static void enter(Activity screen, String digits) {
        ((EditText) screen.findViewById(R.id.p_edit)).setText(digits);
        click(screen, R.id.ButtonRIGHT);
    }

    private static String dialogText() {
        // Reads every text in the top dialog's window, so checks can look for a message anywhere
        // in it.
        return texts(dialog().getWindow().getDecorView());
    }

    /** Taps the settings' password toggle and opens the screen that it starts. */
    private static Activity toggle() throws Exception {
        Activity settings = open(SettingActivity.class, new Intent());
        ListView list = settings.findViewById(R.id.listView4);
        // Row 1 of the settings list holds the password toggle. The row is built through the
        // adapter's getView and its toggle clicked directly, without needing the list to have laid
        // out its children.
        list.getAdapter().getView(1, null, list).findViewById(R.id.toggleButton1).performClick();
        return next(settings);
    }

    @Test
    public void registersChecksAtLaunchAndOnReturnAndRemoves() throws Exception {
        Activity register = toggle();
        // A two-digit entry is rejected with the mismatch message. The first valid entry, 1234,
        // then moves the same screen to its confirm-again prompt rather than opening a dialog.
        enter(register, "12");
        assertTrue(dialogText().contains("入力された値が違います。"));
        press(DialogInterface.BUTTON_POSITIVE);
        enter(register, "1234");
        assertTrue(texts(register).contains("確認のためもう一度入力してください。"));
        // A confirmation that differs from the first entry (1243 against 1234) is refused. The
        // matching 1234 that follows registers the code.
        enter(register, "1243");
        assertTrue(dialogText().contains("入力された値が違います。"));
        enter(register, "1234");
        assertTrue(dialogText().contains("パスワードを登録しました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The registered state is read back through Encryptor.loadPassSwitch: 1 while a password
        // is set, 0 after removal.
        assertEquals(1, Encryptor.loadPassSwitch(register));

        // The next launch asks for it.
        Activity check = open(SettingPasswordActivity.class, new Intent().putExtra("SPLASH", 1));
        // Launched with SPLASH 1, the screen waits for the code and starts nothing on its own.
        assertTrue(shadowOf(check).getNextStartedActivity() == null);
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of a back key press are sent, yet the check screen must stay open, so the
        // password cannot be skipped with back.
        assertFalse(check.isFinishing());
        enter(check, "0000");
        assertTrue(dialogText().contains("パスワードが違います。"));
        press(DialogInterface.BUTTON_POSITIVE);
        enter(check, "1234");
        assertTrue(dialogText().contains("パスワードを確認しました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        // A correct code after a wrong one leads on to CalendarActivity.
        assertEquals(CalendarActivity.class, next(check).getClass());

        // A return from outside the app asks again; a move inside it does not.
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        // A full pause, stop, restart cycle stands for leaving the app and coming back, and must
        // bring up the password screen.
        calendar.pause().stop().restart().start().resume();
        assertEquals(SettingPasswordActivity.class, next(calendar.get()).getClass());
        calendar.pause();
        // Setting AppData.DRAWING to true before the restart marks the move as one inside the app,
        // and then nothing is started.
        core.AppData.DRAWING = true;
        calendar.restart();
        assertTrue(shadowOf(calendar.get()).getNextStartedActivity() == null);

        // With a password set, the same toggle opens the screen in removal mode. A wrong code is
        // refused, and the right one leads to a confirmation before the switch returns to 0.
        Activity remove = toggle();
        enter(remove, "9999");
        assertTrue(dialogText().contains("パスワードが違います。"));
        press(DialogInterface.BUTTON_POSITIVE);
        enter(remove, "1234");
        assertTrue(dialogText().contains("パスワード設定を解除しますか？"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("パスワードを解除しました。"));
        assertEquals(0, Encryptor.loadPassSwitch(remove));
    }

    /** Leaves the screen for the app that it started and comes back: the password is not asked. */
    private static void backFromOutside(ActivityController<? extends Activity> screen, String action) {
        // First checks that the screen really started an outside app with the expected action, so
        // the later null check cannot pass merely because nothing was ever started.
        assertEquals(action, shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.pause().stop().restart().start().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void outsideAppsThatAScreenOpensAskNoPasswordOnReturn() {
        ActivityController<QAActivity> qa = Robolectric.buildActivity(QAActivity.class).setup();
        ((Spinner) qa.get().findViewById(R.id.topic_spinner)).setSelection(2);
        ((EditText) qa.get().findViewById(R.id.qa_edit)).setText("写真が保存できません");
        click(qa.get(), R.id.ButtonRIGHT);
        // The question form's send starts an ACTION_CHOOSER. Returning from it must not ask for
        // the password.
        backFromOutside(qa, Intent.ACTION_CHOOSER);

        // The storage permission is granted beforehand, so choosing the gallery entry goes
        // straight to the document picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Extras for RootActivity: a fare of 300 with transport 0, and empty start, finish and
        // picture path.
        Intent fare = new Intent().putExtra("intent_fare", 300).putExtra("intent_trans", 0).putExtra("intent_start", "")
                .putExtra("intent_finish", "").putExtra("intent_path", "");
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, fare).setup();
        click(root.get(), R.id.pic_regist);
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        // idle lets the picker intent be started before backFromOutside looks for it.
        idle();
        backFromOutside(root, Intent.ACTION_OPEN_DOCUMENT);
    }
}
