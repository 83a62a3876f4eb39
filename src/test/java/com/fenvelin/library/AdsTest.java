/*
 * Robolectric tests that drive the library's ad parts against a local AdServer, checking what each
 * request carries and what the UI does with the reply. The text ad dialog is run through show and
 * showOnce, the embedded ad view through loading, failure and each kind of link, and PRWebActivity
 * through its embedded panel. Loading finishes off the main thread, so the tests poll with await
 * and treat the last element of server.requests() as the newest request.
 */
package com.fenvelin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.dialog.PRTextAdvertiseDialog;
import com.fenvelin.library.models.EmbeddedParam;
import com.fenvelin.library.view.PREmbeddedAdvertisementView;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    /** Lets the main looper run until the condition holds or 5 s pass. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms so background work can post back, then runs what was posted.
        // After 100 rounds it gives up without failing, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last drain runs anything posted in the round where the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textAdShowsOnceInHalfAnHourAndOpensItsPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] finished = {-1};
        // The 5 and 10 show up as event=5 and days=10 in the request checked below; the callback
        // receives a finish code.
        PRTextAdvertiseDialog.showOnce(activity, code -> finished[0] = code, -1, 5, 10);
        await(() -> finished[0] != -1);
        assertEquals(PRTextAdvertiseDialog.ONFINISH_SHOW_TEXTAD, finished[0]);
        String request = server.requests().get(server.requests().size() - 1);
        // The request carries the uid kept in system row 0, along with interval=1.
        assertTrue(request, request.contains("from=tsuin_note&interval=1&uid=" + PRSystemDatabase.getInstance().selectSystem(0L)));
        // appversion=10000 comes from the default version name; the next test shows that 1.2 gives
        // 10200.
        assertTrue(request, request.endsWith("&appversion=10000&event=5&days=10"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts PRWebActivity with a url extra for this app's page, including
        // its uid.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("https://popup.example/app/tsuin_note?uid="));

        // A second showOnce right after the first must send no request within the 300 ms wait.
        int asked = server.requests().size();
        PRTextAdvertiseDialog.showOnce(activity, code -> finished[0] = code, -1, 5, 10);
        Thread.sleep(300);
        assertEquals(asked, server.requests().size());
    }

    private PREmbeddedAdvertisementView embedded(Activity activity) throws Exception {
        PREmbeddedAdvertisementView ad = new PREmbeddedAdvertisementView(activity, "tsuin_note", 3, 7);
        final boolean[] loaded = {false};
        ad.setAdLoadListener(isAdLoaded -> loaded[0] = isAdLoaded);
        ad.show();
        // Only a true result ends the wait early; a false result runs the wait to its cap and then
        // fails the assert.
        await(() -> loaded[0]);
        assertTrue(loaded[0]);
        return ad;
    }

    @Test
    public void adsAskWithAnyVersionNameAndAnUnreachableServiceLeavesNoOverlay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity is built so the requests below see version name 1.2, sent as
        // appversion=10200.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] finished = {-1};
        PRTextAdvertiseDialog.show(activity, code -> finished[0] = code, -1, 5, 10);
        await(() -> finished[0] != -1);
        assertEquals(PRTextAdvertiseDialog.ONFINISH_SHOW_TEXTAD, finished[0]);
        embedded(activity);
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.contains("appversion=10200"));

        // With the server stopped, loading fails: the listener gets false and the view removes
        // itself.
        AdServer.stop();
        PREmbeddedAdvertisementView ad = new PREmbeddedAdvertisementView(activity, "tsuin_note", 3, 7);
        // A Boolean holding null lets await tell a listener that was never called from one that
        // reported false.
        final Boolean[] loaded = {null};
        ad.setAdLoadListener(isAdLoaded -> loaded[0] = isAdLoaded);
        ad.show();
        await(() -> loaded[0] != null);
        assertEquals(false, loaded[0]);
        assertTrue(ad.isRemoved());
    }

    private static boolean tap(PREmbeddedAdvertisementView ad, String url) {
        WebView web = (WebView) ad.getChildAt(0);
        // Calls the WebView's client directly, as a link tap would; true means the ad handled the
        // url itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void embeddedAdShowsAndItsLinksDoWhatTheyAre() throws Exception {
        EmbeddedParam param = new EmbeddedParam();
        param.app = "tsuin_note";
        param.days = 3;
        param.eventId = 7;
        PRWebActivity page = Robolectric.buildActivity(PRWebActivity.class,
                new Intent().putExtra("url", "https://notes-app.example/").putExtra("embedded", param)).setup().get();
        WebView web = page.findViewById(R.id.pr_web);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://notes-app.example/", null);
        PREmbeddedAdvertisementView panelAd = page.findViewById(R.id.pr_embedded);
        await(() -> ((View) panelAd.getParent().getParent()).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((View) panelAd.getParent().getParent()).getVisibility());
        String html = shadowOf((WebView) panelAd.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        // The ad HTML shows the app name with the day count 3 from the param, and the newest
        // request carries event 7.
        assertTrue(html, html.contains("tsuin_note 3日目"));
        assertTrue(server.requests().get(server.requests().size() - 1).contains("event=7"));

        final String[] clicked = {""};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] links = {"webview://close", "https://ad-server.example/click?from=tsuin_note&event=7",
                "https://play.google.com/store/apps/details?id=tsuin_note", "webview://question"};
        // calls[i] is the listener method expected for links[i]: a close link, a click link, a
        // store link and a question link.
        String[] calls = {"close", "clickAd", "showStore", "showQuestion"};
        for (int i = 0; i < links.length; i++) {
            // A new ad is made each round, since every tap below leaves the ad removed and hidden.
            PREmbeddedAdvertisementView ad = embedded(activity);
            ad.setAdClickListener(new PREmbeddedAdvertisementView.AdClickListener() {
                public void showQuestion() { clicked[0] = "showQuestion"; }
                public void clickAd() { clicked[0] = "clickAd"; }
                public void showStore() { clicked[0] = "showStore"; }
                public void close() { clicked[0] = "close"; }
            });
            assertTrue(tap(ad, links[i]));
            assertEquals(calls[i], clicked[0]);
            assertTrue(ad.isRemoved());
            assertFalse(ad.isShowing());
            // Read every round so a started activity does not carry over into the next round; only
            // the click and store links must open their own url.
            Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (i == 1 || i == 2) {
                assertEquals(links[i], opened.getDataString());
            }
        }
    }
}
