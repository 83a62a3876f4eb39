/*
 * Full-screen web page fragment that loads the URL passed through createNewInstance. Its root is
 * made visible when a page starts loading. If the theme's webMode boolean is true, a redirect
 * navigates back: through web history when possible, otherwise by popping the fragment back stack.
 */
package com.fenvelin.library.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fenvelin.library.R;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRWebView;

public class PRNoHeaderWebFragment extends Fragment {

    private static final String ARGS_URL = "url";
    private static final String ARGS_STYLE = "style";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are required and come from createNewInstance. Without them the view cannot be
        // built.
        if (this.getArguments() == null) {
            throw new IllegalArgumentException("please set url!");
        }

        final View view = inflater.inflate(R.layout.fragment_no_header_web, null);
        final PRWebView webView = (PRWebView) view.findViewById(R.id.webview);

        //urlをロード
        webView.loadUrl(this.getArguments().getString(ARGS_URL));


        webView.setListener(new PRWebView.Listener() {
            @Override
            public void onPageStartedLogic(WebView loadingView, String url, Bitmap favicon) {
                if (view != null) {
                    // The root view is shown as soon as any page starts loading.
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinishedLogic(WebView view, String url) {

            }

            @Override
            public void onRedirect(String url, boolean isMarket) {

                // The webMode theme attribute is looked up for a boolean resource id, so each
                // app's theme decides whether redirects close or step back.
                boolean backOnRedirect = getResources().getBoolean(Util.getResourseIdFromTheme(getActivity(), R.attr.webMode));

                if (backOnRedirect) {
                    back(webView);
                }
            }
        });

        return view;
    }

    /**
     * The only place ARGS_URL is set, so use this instead of the bare constructor.
     */
    public static PRNoHeaderWebFragment createNewInstance(String url) {
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);

        PRNoHeaderWebFragment fragment = new PRNoHeaderWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Steps back in web history first. Only at the first page does it pop the fragment back stack,
     * leaving the screen.
     */
    private void back(WebView webView){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
