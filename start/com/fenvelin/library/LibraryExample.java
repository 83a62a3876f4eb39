/*
 * Runs the library's screens one after another under Robolectric with native graphics, after
 * starting the local HTTPS ad server. The web page is driven by calling its WebViewClient by hand,
 * and pump() lets background work post back between steps. The text ad dialog then opens on the
 * web activity, and the tutorial opens on a plain host activity with one button. The review dialog
 * opens after two system values are stored. Activity screens are saved as PNGs; dialogs are only
 * printed.
 */
package com.fenvelin.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.dialog.PRReviewDialog;
import com.fenvelin.library.dialog.PRTextAdvertiseDialog;
import com.fenvelin.library.models.EmbeddedParam;
import com.fenvelin.library.view.PRTutorialView;

import adserver.AdServer;

import jp.lornelio.tsuin_note.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * The library as an app calls it: an in-app web page with its embedded ad, the text ad dialog,
 * the tutorial overlay and the review dialog, each printed and saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    /**
     * Each round sleeps 50 ms of real time, then runs the main-looper tasks that are due, so other
     * threads can finish and post back. pump(20) allows about one second.
     */
    private static void pump(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void showDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs are only printed through AppStart.print; no PNG is saved for them.
        AppStart.print(name, dialog.getWindow().getDecorView());
    }

    @Test
    public void run() throws Exception {
        // Returns the server that is already running, if there is one. It must be up before any
        // screen asks for an ad.
        AdServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();

        EmbeddedParam param = new EmbeddedParam();
        param.app = "tsuin_note";
        param.days = 3;
        param.eventId = 1;
        Intent intent = new Intent().putExtra("url", "https://notes-app.example/").putExtra("title", "お知らせ").putExtra("embedded", param);
        Activity web = Robolectric.buildActivity(PRWebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.pr_web);
        ShadowWebView shadow = shadowOf(page);
        // Robolectric's WebView loads nothing and never calls its client, so the page's start and
        // finish callbacks are called here by hand, with pumping in between.
        shadow.getWebViewClient().onPageStarted(page, "https://notes-app.example/", null);
        pump(20);
        shadow.getWebViewClient().onPageFinished(page, "https://notes-app.example/");
        pump(2);
        AppStart.show(web, new File(dir, "lib-1-PRWebActivity.png"));

        // The three numbers are passed as they stand. The callback prints the code it receives
        // when the ad finishes.
        PRTextAdvertiseDialog.show(web, code -> System.out.println("text ad finished: " + code), -1, 1, 3);
        pump(20);
        showDialog("PRTextAdvertiseDialog");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = host.findViewById(android.R.id.content);
        Button target = new Button(host);
        target.setText("記録");
        parent.addView(target, new FrameLayout.LayoutParams(300, 120));
        // Lets layout run, so the 300 by 120 button has a size and position before the tutorial is
        // added against it.
        pump(2);
        PRTutorialView tutorial = new PRTutorialView(host);
        tutorial.setParent(parent);
        tutorial.add(target, "ここをタップして記録します", null, null, 10);
        tutorial.show();
        pump(10);
        AppStart.show(host, new File(dir, "lib-2-PRTutorialView.png"));

        // Both values are stored before show, so the review dialog is built against them.
        com.fenvelin.library.core.PRSystemDatabase.getInstance().updateSystem(4L, "20");
        com.fenvelin.library.core.PRSystemDatabase.getInstance().updateSystem(3L, "0");
        PRReviewDialog.show(host, "通院ノート");
        pump(2);
        showDialog("PRReviewDialog");
    }
}
