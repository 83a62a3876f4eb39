/*
 * Follows the app from its launcher activity under Robolectric, one started activity at a time.
 * Each activity is built, given up to about five seconds to start another, printed, and saved as a
 * PNG. The intent it started becomes the next one to build. The chain stops when no intent is
 * started or after ten screens. LibraryExample reuses show and print.
 */
package jp.lornelio.tsuin_note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import devicecalendar.DeviceCalendarProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: registers the device calendar's stand-in, launches the
 * manifest's launcher activity, follows each activity that the app starts, prints each screen (activity and visible texts) and saves a PNG
 * of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Registered before the first activity is built, so every query to com.android.calendar
        // reaches the in-memory provider.
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar");
        File dir = new File("target/screens");
        dir.mkdirs();
        int step = 0;
        // The cap of ten stops two screens that start each other from looping forever.
        while (launch != null && step < 10) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
            Activity activity = controller.get();
            // Waiting comes before the screenshot, so the saved screen shows the state after its
            // looper work. If the activity starts several activities, only the first is followed.
            launch = waitForNext(activity);
            // %02d pads the step, so step 3 for a class named Main gives 03-Main.png.
            show(activity, new File(dir, String.format("%02d-%s.png", ++step, type.getSimpleName())));
        }
    }

    /** Lets the main looper run until the activity starts another one, or 5 s pass. */
    public static Intent waitForNext(Activity activity) throws InterruptedException {
        // 50 rounds with a 100 ms sleep come to about five seconds. The looper runs before each
        // check, so an immediate start is found without any sleep.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // "(finished)" marks an activity that has called finish, such as one that hands off at
        // once.
        print(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""), root);
        // A decor view that was never laid out has zero size, and createBitmap would throw for it;
        // such screens are only printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   [" + png + "]");
        }
    }

    /** Prints a screen's name and its visible texts. */
    public static void print(String name, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are kept, and newlines become spaces so that each text prints on
        // one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
