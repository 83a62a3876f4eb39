/*
 * Fragment that shows a PRWebView under a header with a title, back and forward buttons, and
 * swipe-to-refresh. newInstance packs the arguments, and onCreateView reads them, applies the
 * theme, wires the controls and loads the URL. PRWebView calls back into this fragment to toggle
 * the pr_right indicator, stop the refresh spinner and update the buttons. The hardware back key
 * walks web history first, then pops the fragment back stack.
 */
package com.fenvelin.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvelin.library.R;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRWebView;

public class PRWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , PRWebView.Listener
{

    private View                    view           = null;
    private PRWebView               webView        = null;
    private String                  title          = null;
    private String                  url            = null;
    private String                  font           = null;
    /**
     * Default theme, replaced only when the style argument is nonzero.
     */
    private int                     style          = R.style.PRWebActivity;
    private String                  data         = null;
    private SwipeRefreshLayout      swipelayout    = null;
    /**
     * Kept so onRedirect can resolve the webMode attribute from the same theme used for inflation.
     */
    private Context                 themeContext   = null;

    // Keys for fragment arguments
    public static final String INTENT_TITLE  = "title";
    public static final String INTENT_URL    = "url";
    public static final String INTENT_FONT   = "font";
    public static final String INTENT_STYLE  = "style";
    public static final String INTENT_DATA   = "data";

    public PRWebFragment() {
    }

    /**
     * Null strings are stored as given; onCreateView skips them and keeps each field's default.
     */
    public static PRWebFragment newInstance(String title, String url, String font, int style, String data) {
        Bundle args = new Bundle();
        args.putString(INTENT_TITLE, title);
        args.putString(INTENT_URL, url);
        args.putString(INTENT_FONT, font);
        args.putInt(INTENT_STYLE, style);
        args.putString(INTENT_DATA, data);
        PRWebFragment fragment = new PRWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 for a missing key, so a style of 0 keeps the default theme.
            if (args.getInt(INTENT_STYLE) != 0) {
                style = args.getInt(INTENT_STYLE);
            }
            if (args.getString(INTENT_TITLE) != null) {
                title = args.getString(INTENT_TITLE);
            }
            if (args.getString(INTENT_URL) != null) {
                url = args.getString(INTENT_URL);
            }
            if (args.getString(INTENT_FONT) != null) {
                font = args.getString(INTENT_FONT);
            }
            if (args.getString(INTENT_DATA) != null) {
                data = args.getString(INTENT_DATA);
            }
        }
        // Inflating through a themed wrapper of the activity gives the layout the chosen style.
        themeContext = new ContextThemeWrapper(getActivity(), style);
        view = LayoutInflater.from(themeContext).inflate(R.layout.fragment_web, null);

        webView = (PRWebView) view.findViewById(R.id.pr_web);
        if (data != null) {
            // Data is handed to the view before loadUrl runs further down.
            webView.setmData(data);
        }
        // Set before loadUrl so the first page's start and finish callbacks reach this fragment.
        webView.setListener(this);

        view.findViewById(R.id.pr_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        view.findViewById(R.id.pr_forward).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        if (title != null) {
            ((TextView) view.findViewById(R.id.pr_title)).setText(title);
        }
        webView.loadUrl(url);

        if (font != null) {
            ((TextView) view.findViewById(R.id.pr_title)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), font));
            ((TextView) view.findViewById(R.id.pr_left)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), font));
        }

        // Lets the root view take focus and receive key events, which the back-key listener needs.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both down and up are consumed, but only the up event acts, so one press triggers
                // one back().
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        back();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        swipelayout = (SwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        swipelayout.setColorSchemeResources(R.color.pr_pink, R.color.pr_green);
        swipelayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result unchanged to the web view.
        webView.showImage(requestCode, resultCode, data);
    }

    /**
     * Goes back in web history while possible; at the start of history it pops this fragment off
     * the back stack.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {
        // pr_right is visible while a page loads and hidden once it finishes.
        this.view.findViewById(R.id.pr_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinishedLogic(WebView view, String url) {
        this.view.findViewById(R.id.pr_right).setVisibility(View.GONE);
        // Stops the spinner started by a swipe; the call is harmless when no refresh is running.
        swipelayout.setRefreshing(false);
        updateHeader();
    }

    @Override
    public void onRedirect(String url, boolean isMarket) {
        // Reads the boolean resource that Util.getResourseIdFromTheme returns for webMode in this
        // fragment's theme; when true, any redirect triggers back().
        if (getResources().getBoolean(Util.getResourseIdFromTheme(themeContext, R.attr.webMode))) {
            back();
        }
    }

    private void updateHeader() {
        // Runs after each finished page, so the buttons follow the current history.
        view.findViewById(R.id.pr_back).setEnabled(webView.canGoBack());
        view.findViewById(R.id.pr_forward).setEnabled(webView.canGoForward());
    }
}
