/*
 * Drives the library's web screens under Robolectric and checks them through ShadowWebView, which
 * records the last URL and headers given to loadUrl and counts goBack and reload calls. The
 * activity test reads its intent extras back as request headers and a title, fires the page-start
 * and page-finish callbacks by hand, and walks the back-key and close paths. The second test feeds
 * auth challenges and links no app can open to the same client. Fragments are hosted through
 * add(), and one fragment is re-created with its host to check that it loads again from its saved
 * arguments.
 */
package com.fenvelin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.core.PRNoHeaderWebFragment;
import com.fenvelin.library.core.PRSimpleWebFragment;
import com.fenvelin.library.fragment.PRWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Its host, notes-app.example, is also the host whose auth challenge is expected to be
     * cancelled, so changing it changes that outcome.
     */
    private static final String PAGE = "https://notes-app.example/page";

    @Test
    public void webActivityLoadsWithHeadersShowsProgressAndGoesBack() {
        // The data extra reaches the page unchanged as the data header, and title fills pr_title;
        // theme is a style resource from the app module.
        Intent intent = new Intent().putExtra("url", PAGE).putExtra("title", "お知らせ").putExtra("data", "{\"a\":1}")
                .putExtra("theme", jp.lornelio.tsuin_note.R.style.MyWebActivity);
        // setup() takes the activity through create, start and resume, so loadUrl has already run
        // when it returns.
        Activity activity = Robolectric.buildActivity(PRWebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.pr_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("os"));
        assertEquals("1.0.0", headers.get("version"));
        assertEquals("tsuin_note", headers.get("app_name"));
        assertEquals("{\"a\":1}", headers.get("data"));
        // Only part of the InstallStatus value is checked: one package entry that must read false.
        assertTrue(headers.get("InstallStatus").contains("\"jp.co.plusr.android.ninshin\":false"));
        assertEquals("お知らせ", ((TextView) activity.findViewById(R.id.pr_title)).getText().toString());

        // The shadow does not fire client callbacks on its own, so the test calls them itself to
        // simulate a load.
        shadow.getWebViewClient().onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pr_right).getVisibility());
        // pr_right shows only while loading: it is visible after the start callback and gone after
        // the finish callback, when progress_close becomes visible.
        shadow.getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.pr_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_close).getVisibility());

        // Two history entries make canGoBack true, so the back key goes back one page instead of
        // closing the activity.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "/2");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        // With history cleared there is nothing to go back to, and pr_left finishes the activity.
        web.clearHistory();
        activity.findViewById(R.id.pr_left).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Answers an auth challenge as the page's host asks it, and tells what the view gave. */
    private static String challenge(WebViewClient client, WebView web, String host) {
        // A one-element array lets the anonymous handler write its result out; it stays "nothing"
        // if neither proceed nor cancel is called.
        final String[] given = {"nothing"};
        client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) { given[0] = user; }
            @Override
            public void cancel() { given[0] = "cancelled"; }
        }, host, "realm");
        // Only the user name passed to proceed is reported; the password is ignored.
        return given[0];
    }

    @Test
    public void webViewKeepsItsCredentialsAndSurvivesLinksNoAppTakes() {
        Activity activity = Robolectric.buildActivity(PRWebActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        WebView web = activity.findViewById(R.id.pr_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's own host is cancelled, while the other host gets proceed with the user name
        // shown.
        assertEquals("cancelled", challenge(client, web, "notes-app.example"));
        assertEquals("YOUR_AUTH_USER", challenge(client, web, "www.sample-app.example"));

        // A device with no store or browser: the link is dropped and the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves an
        // intent; both links still report handled and no exception escapes, so the client absorbs
        // that failure and the activity keeps running.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=jp.lornelio.tsuin_note"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        assertFalse(activity.isFinishing());
    }

    private static <T extends Fragment> T add(T fragment) {
        // Each call builds a fresh host activity, so no two fragments share a host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is applied before the commit, so the fragment's layout inflates under it.
        host.setTheme(jp.lornelio.tsuin_note.R.style.AppTheme);
        // commitNow runs the transaction synchronously, so getView() is non-null as soon as add
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void webFragmentsLoadTheirPages() {
        // The first two arguments are the title and the URL, as the asserts below show; the rest
        // are null or zero.
        PRWebFragment web = add(PRWebFragment.newInstance("規約", PAGE, null, 0, null));
        View view = web.getView();
        WebView page = view.findViewById(R.id.pr_web);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals("規約", ((TextView) view.findViewById(R.id.pr_title)).getText().toString());
        shadowOf(page).pushEntryToHistory(PAGE);
        shadowOf(page).pushEntryToHistory(PAGE + "/2");
        // pr_back steps the page back once when history exists.
        view.findViewById(R.id.pr_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // Reloads are counted relative to the value before onRefresh, so any reload during setup
        // does not matter.
        int reloads = shadowOf(page).getReloadInvocations();
        web.onRefresh();
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        // Finishing a page turns the swipe refresh indicator off.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        assertFalse(((SwipeRefreshLayout) view.findViewById(R.id.swipelayout)).isRefreshing());

        // A re-created host (rotation, or a restore after the process was killed) shows it again.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The tag lets the test find the fragment again after recreate, when the manager holds a
        // new instance.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PRWebFragment.newInstance("規約", PAGE, null, 0, null), "web").commitNow();
        // recreate destroys the activity and builds a new one from its saved state, so the new
        // fragment must load the page from its arguments.
        host.recreate();
        View again = host.get().getSupportFragmentManager().findFragmentByTag("web").getView();
        assertEquals(PAGE, shadowOf((WebView) again.findViewById(R.id.pr_web)).getLastLoadedUrl());
        assertEquals("規約", ((TextView) again.findViewById(R.id.pr_title)).getText().toString());

        // The simple and header-less fragments take only a URL and load it into R.id.webview
        // rather than pr_web.
        PRSimpleWebFragment simple = add(PRSimpleWebFragment.createNewInstance(PAGE + "/simple"));
        assertEquals(PAGE + "/simple", shadowOf((WebView) simple.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        PRNoHeaderWebFragment bare = add(PRNoHeaderWebFragment.createNewInstance(PAGE + "/bare"));
        assertEquals(PAGE + "/bare", shadowOf((WebView) bare.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // Runs any work the fragments posted to the main looper, so that work executes inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
