/*
 * Static helpers that let Robolectric tests drive screens as a user would. Activities are built
 * through setup(), and next() follows the intent that an activity started. Each tap helper then
 * drains the main looper, so that work the tap posted has run before the test asserts. The dialog
 * helpers act on the dialog shown most recently. The text helpers walk only the visible part of a
 * view tree.
 */
package jp.lornelio.tsuin_note;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user taps them. */
public class Ui {

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        // The shadow removes the intent it returns, so each started activity is handed out once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Only explicit intents work here: for an intent without a component, getComponent()
        // returns null. asSubclass throws if the named class is not an Activity.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own intent serves as the request intent. The parent receives the code and
        // data that the child passed to setResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void idle() {
        // Runs the main-looper tasks that are already due. Delayed tasks wait until the clock is
        // advanced, for example by idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void clickItem(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Calls the item listener directly with a fresh view from the adapter, so this works even
        // for rows that are not laid out on screen. The id comes from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Long-presses a row; true when the press is used up, so that no click follows it. */
    public static boolean longClickItem(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The listener gets a null view and the position as its id, not the adapter's id. A
        // listener that reads either one sees these values.
        boolean used = list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
        return used;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown.
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The latest dialog's text field. */
    public static EditText field() {
        // Returns the first visible EditText in depth-first order, or null if there is none;
        // answer() would then throw.
        List<View> views = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        return null;
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    public static void answer(String text) {
        field().setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    public static void press(int which) {
        Dialog dialog = dialog();
        // Both appcompat and framework AlertDialogs are handled; any other Dialog throws
        // ClassCastException here. which is a DialogInterface.BUTTON_* constant.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** The visible texts of a view tree, one string. */
    public static String texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        StringBuilder sb = new StringBuilder();
        for (View view : views) {
            if (view instanceof TextView) {
                // Buttons and EditTexts are TextViews, so their texts are included too, each
                // followed by a newline.
                sb.append(((TextView) view).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Texts of the rows of a list, as its adapter makes them. */
    public static String rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's texts are joined on one line. For example, "2024年\n変更\n" becomes "2024年
            // 変更 " after replace and "2024年 変更" after trim.
            sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
        }
        return sb.toString();
    }

    private static void collect(View view, List<View> views) {
        // A view that is not VISIBLE is skipped along with its whole subtree. The walk is
        // pre-order, parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
