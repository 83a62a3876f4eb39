/*
 * Covers the help screens. The info screen shows a text chosen by its INFO_MODE extra, with a link
 * button that some modes hide. The guide opened from the settings pages through three texts and
 * closes after the last. The web page screen loads the url extra, titles itself from the title
 * extra, and swaps its progress views on the client's start and finish callbacks. The back key
 * walks the web history while there is one, and the left button closes the screen.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
    }

    @Test
    public void infoModeShowsItsTextTitleAndLinkAndTheLastHidesTheLink() {
        // The local array named texts does not clash with the texts(...) calls below, because Java
        // keeps variable and method names apart.
        String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.info);
        Activity info = open(InfoActivity.class, new Intent().putExtra("INFO_MODE", 1));
        assertTrue(texts(info).contains("医療費について"));
        // Mode 1 shows entry 1 of the info array.
        assertTrue(texts(info).contains(texts[1]));
        click(info, R.id.link_button);
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.nta.go.jp/tetsuzuki/shinkoku/shotoku/kakutei.htm", link.getDataString());

        Activity kubun = open(InfoActivity.class, new Intent().putExtra("INFO_MODE", 4));
        assertTrue(texts(kubun).contains("医療費区分について"));
        // Mode 4 hides the link as INVISIBLE, not GONE, so the button keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, kubun.findViewById(R.id.link_button).getVisibility());
    }

    @Test
    public void guideFromTheSettingsPagesThrough() {
        Activity guide = open(AppGuideActivity.class, new Intent());
        String[] pages = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.guide);
        // Each of the three pages shows "n/3" and entry n-1 of the guide array. Right on the last
        // page finishes the screen.
        for (int page = 0; page < 3; page++) {
            assertTrue(texts(guide).contains((page + 1) + "/3"));
            assertTrue(texts(guide).contains(pages[page]));
            click(guide, R.id.ButtonRIGHT);
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void webPageShowsItsUrlTitleProgressAndGoesBack() {
        Intent intent = new Intent().putExtra("url", "https://corp.health-notes.example/terms").putExtra("title", "利用規約");
        Activity page = open(LornelioActivity.class, intent);
        WebView web = page.findViewById(R.id.pr_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://corp.health-notes.example/terms", shadow.getLastLoadedUrl());
        assertTrue(texts(page).contains("利用規約"));

        // Robolectric's WebView loads nothing, so the client's callbacks are called directly to
        // drive the progress views.
        shadow.getWebViewClient().onPageStarted(web, "https://corp.health-notes.example/terms", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pr_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_progress).getVisibility());
        shadow.getWebViewClient().onPageFinished(web, "https://corp.health-notes.example/terms");
        // After the finish callback the right-hand view is gone and the completion view shows.
        assertEquals(View.GONE, page.findViewById(R.id.pr_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_complete).getVisibility());

        // Two history entries let the WebView go back. The back key then calls goBack once and
        // leaves the screen open.
        shadow.pushEntryToHistory("https://corp.health-notes.example/terms");
        shadow.pushEntryToHistory("https://corp.health-notes.example/terms#2");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.pr_left).performClick();
        assertTrue(page.isFinishing());
    }
}
