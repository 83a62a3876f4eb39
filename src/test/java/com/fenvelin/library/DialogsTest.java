/*
 * Robolectric tests of the library's dialogs: the question form that sends a mail, the review
 * dialog's rule on launch count and install age, and the review dialog fragment's buttons and
 * stored wait. The review dialog's state lives in PRSystemDatabase, and launches writes the two
 * values it reads, so each case starts from known numbers. The fragment's wait lives in
 * SharedPreferences under PREF.
 */
package com.fenvelin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.fenvelin.library.core.PRQuestionFragment;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.dialog.PRReviewDialog;
import com.fenvelin.library.dialog.PRReviewDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(jp.lornelio.tsuin_note.R.style.AppTheme);
        return host;
    }

    @Test
    public void questionFormGoesToAMail() {
        FragmentActivity host = host();
        PRQuestionFragment form = PRQuestionFragment.createNewInstance(null);
        form.setAppName("通院ノート");
        form.setSendTo("support@notes-app.example");
        // commitNow adds the form at once, so its view exists for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        View view = form.getView();
        assertEquals(View.GONE, view.findViewById(R.id.question_button).getVisibility());
        ((Spinner) view.findViewById(R.id.topic_spinner)).setSelection(1);
        ((EditText) view.findViewById(R.id.mail_message)).setText("使い方の質問");
        view.findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@notes-app.example", mail.getDataString());
        // The subject joins the app name, "(android):" and the topic chosen at spinner index 1.
        assertEquals("通院ノート(android):不具合の報告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the typed message and three line breaks, followed by device lines running
        // from MODEL to appVersionName, with OS VERSION 35 here.
        assertTrue(body, body.startsWith("使い方の質問\n\n\nMODEL:"));
        assertTrue(body, body.contains("OS VERSION:35") && body.endsWith("appVersionName:1.0.0"));

        // A device with no mail app: the send is dropped and the form stays.
        shadowOf(host.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing handles throws, and the click
        // must not finish the host.
        view.findViewById(R.id.send_button).performClick();
        assertFalse(host.isFinishing());
    }

    private static void launches(long count, long installedDaysAgo) {
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        db.updateSystem(4L, String.valueOf(count));
        // Sets key 4 to the count and key 3 to now minus the given days in ms. Example: 10 days is
        // 864,000,000 ms earlier.
        db.updateSystem(3L, String.valueOf(System.currentTimeMillis() - installedDaysAgo * 24 * 3600 * 1000L));
    }

    @Test
    public void reviewDialogWaitsFor15LaunchesAnd5DaysAndKeepsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        launches(13, 10);
        assertFalse(PRReviewDialog.show(activity, "通院ノート"));
        // Even a call that does not show adds one to the count, so 13 becomes 14.
        assertEquals("14", db.selectSystem(4L));
        launches(20, 4);
        // Twenty launches are not enough at 4 days, so install age is checked as well.
        assertFalse(PRReviewDialog.show(activity, "通院ノート"));

        launches(14, 6);
        // A stored 14 at 6 days shows, while a stored 13 at 10 days did not.
        assertTrue(PRReviewDialog.show(activity, "通院ノート"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button resets the count to 0, so the next call does not show.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", db.selectSystem(4L));
        assertFalse(PRReviewDialog.show(activity, "通院ノート"));

        launches(30, 6);
        assertTrue(PRReviewDialog.show(activity, "通院ノート"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this app's package and sets key 5 to true;
        // after that, even 30 launches at 6 days show nothing.
        assertEquals("https://play.google.com/store/apps/details?id=jp.lornelio.tsuin_note", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("true", db.selectSystem(5L));
        launches(30, 6);
        assertFalse(PRReviewDialog.show(activity, "通院ノート"));
    }

    @Test
    public void reviewFragmentButtonsAndWhenItMayShow() {
        FragmentActivity host = host();
        // canShow is true for a new host, and closing the dialog makes it false.
        assertTrue(PRReviewDialogFragment.canShow(host));
        final boolean[] asked = {false};
        PRReviewDialogFragment review = new PRReviewDialogFragment();
        review.setListener(() -> asked[0] = true);
        review.show(host.getSupportFragmentManager(), "review");
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = review.getDialog();
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(PRReviewDialogFragment.canShow(host));

        // commit is used rather than apply so that the close time two days back is written before
        // canShow reads it; two days is enough to show again.
        host.getSharedPreferences(PRReviewDialogFragment.PREF, 0).edit()
                .putLong(PRReviewDialogFragment.KEY_REVIEW_CLOSE_TIME_MILLIS, System.currentTimeMillis() - 2 * 86400 * 1000L).commit();
        assertTrue(PRReviewDialogFragment.canShow(host));
        review = new PRReviewDialogFragment();
        review.setListener(() -> asked[0] = true);
        review.show(host.getSupportFragmentManager(), "review2");
        host.getSupportFragmentManager().executePendingTransactions();
        // The request button calls the listener and also stops the fragment from showing again.
        labelled(review.getDialog(), "要望を送る").performClick();
        assertTrue(asked[0]);
        assertFalse(PRReviewDialogFragment.canShow(host));

        review = new PRReviewDialogFragment();
        review.setListener(() -> asked[0] = true);
        review.show(host.getSupportFragmentManager(), "review3");
        host.getSupportFragmentManager().executePendingTransactions();
        labelled(review.getDialog(), "レビューする").performClick();
        // The review button opens the market link for this app's package.
        assertEquals("market://details?id=jp.lornelio.tsuin_note", shadowOf(host).getNextStartedActivity().getDataString());
    }

    private static View labelled(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their shown text in the dialog window and returns the first match; with
        // no match, get(0) throws.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
