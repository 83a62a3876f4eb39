/*
 * Embeds web pages with JavaScript, DOM storage, zoom and popup windows enabled, and decides where
 * every link goes. market: links, pages off the sample-app.example domain, the entry page and the
 * login pages are handed to other apps; other pages on the domain load in place. Each loadUrl
 * through this class rebuilds mHeader with the OS, app version, app name, optional data and a JSON
 * map of which listed packages are installed, and sends it as request headers. Popup windows are
 * redirected back into this view. Image uploads store the page's callback and launch a picker
 * whose result the hosting activity must pass to showImage.
 */
package com.fenvelin.library.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRSystemConsts;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.util.PRLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PRWebView extends WebView {

    /**
     * onRedirect's isMarket is true only for market: links.
     */
    public interface Listener {
        public abstract void onPageStartedLogic(WebView view, String url, Bitmap favicon);
        public abstract void onPageFinishedLogic(WebView view, String url);
        public abstract void onRedirect(String url, boolean isMarket);
    }

    /**
     * Request codes showImage dispatches on; INTENT_CODE is the one used to launch the image
     * picker.
     */
    public final static int FILECHOOSER_RESULTCODE = 10000;
    public final static int INTENT_CODE           = 10001;

    /**
     * Upload callback waiting for the picker's result; it is answered once and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage = null;

    private String mImg = null;
    /**
     * Sent as the "data" header only when non-null, and only from the next loadUrl on.
     */
    private String mData = null;

    /**
     * Replaced on every loadUrl, and passed again as extra headers when on-site links reload here.
     */
    private Map<String, String> mHeader = null;

    private Listener listener = null;


    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    public PRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // スクロールバー
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);

        // ズーム
        setHorizontalScrollbarOverlay(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setBuiltInZoomControls(true);

        // WebSetting
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportMultipleWindows(true);

        // Chrome DevTools, for debuggable builds only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only when the app is built debuggable; this static
            // setting covers every WebView in the process.
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStartedLogic(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinishedLogic(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                PRLog.d("appsample", String.format("---%s---%s---", url, String.valueOf(view.canGoBack())));

                // The store link opens in another app and is reported with isMarket true.
                if (url.startsWith("market:")) {
                    // マーケットにリダイレクト

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startOutside(intent);

                    if (listener != null) {
                        listener.onRedirect(url, true);
                    }

                } else {

                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        // The exact entry URL and the login prefix are tested before the host
                        // check, so these pages open outside even though they are on the own
                        // domain.
                        if (url.equals("http://baby.sample-app.example/echo_picture/entry")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startOutside(intent);

                            if (listener != null) {
                                listener.onRedirect(url, false);
                            }
                        } else if (url.startsWith("http://sample-app.example/login")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startOutside(intent);

                            if (listener != null) {
                                listener.onRedirect(url, false);
                            }
                        } else if (uri.getHost() != null
                                && (uri.getHost().equals("sample-app.example") || uri.getHost().endsWith(".sample-app.example"))) {
                            // own site stays inside the WebView
                            loadUrl(url, mHeader);
                            // The link loads here with the current headers and is logged for
                            // analytics.
                            PRAnalytics.getInstance().log("WebView", url, "");
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startOutside(intent);

                            if (listener != null) {
                                listener.onRedirect(url, false);
                            }
                        }
                    }
                }

                // Always true, so the WebView never follows a link itself; a non-market URL with
                // no host goes to startOutside.
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // the credentials belong to the own site alone
                if (host.equals("sample-app.example") || host.endsWith(".sample-app.example")) {
                    handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
                } else {
                    // The request for a foreign host is refused rather than answered with the
                    // own-site credentials.
                    handler.cancel();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {

            // JavaScript でページ遷移を行ったとき
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A throwaway child WebView that catches the popup's first navigation and hands it
                // to this view's loadUrl, so the popup's page loads here with headers and the
                // child is never shown.
                WebView webView = new WebView(getContext());

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        loadUrl(url);
                        return true;
                    }
                });

                ((WebViewTransport)resultMsg.obj).setWebView(webView);
                // Delivers the child to the page's window-open request.
                resultMsg.sendToTarget();
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // All three overloads reduce to the one-argument form; acceptType and capture are
                // ignored and only images are offered.
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // A newer request replaces any earlier callback that is still unanswered.
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, "画像選択"), INTENT_CODE);
            }
        });
    }


    /** Opens the intent in another app; a link that no app on the device takes is dropped. */
    private void startOutside(Intent intent) {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PRLog.d("appsample", e.toString());
        }
    }

    @Override
    public void loadUrl(String url) {
        // A plain load starts from an empty map, so extra headers from earlier calls are dropped.
        createHeader();
        super.loadUrl(url, mHeader);
    }


    public void loadUrl(String url, Map<String, String> header) {
        // Copies the caller's map, which must not be null. The common headers are added
        // afterwards, so they overwrite caller keys of the same name.
        createHeader(header);
        super.loadUrl(url, mHeader);
    }


    public void showImage(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            // ファイルチューザー選択時

            if (resultCode == Activity.RESULT_OK) {
                // Calls the page's showImage function with mImg.
                loadUrl("javascript:showImage('" + mImg + "');");
            }
        } else if (requestCode == INTENT_CODE) {
            // 画像選択時

            if (mUploadMessage == null) return;
            // A cancel or missing data delivers null, so the page's pending upload is still
            // answered.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a repeated result meets the early return above instead of being delivered
            // twice.
            mUploadMessage = null;
        }
    }


    public void createHeader() {
        mHeader = new HashMap<String, String>();
        setCommonHeader();
    }

    public void createHeader(Map<String, String> header) {
        mHeader = new HashMap<String, String>(header);
        setCommonHeader();
    }


    private void setCommonHeader() {
        mHeader.put("os", "android");

        try {
            // If the app's own package lookup fails, the version header is left out.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            mHeader.put("version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The app name is row 1 of the system table.
        mHeader.put("app_name", PRSystemDatabase.getInstance().selectSystem(1L));

        if (mData != null) {
            mHeader.put("data", mData);
        }

        // install state of each related app
        JSONObject jsonStatus = new JSONObject();
        // Builds an object such as {"com.example.a":true,"com.example.b":false}, one key per
        // listed package name.
        for (int i = 0; i < PRSystemConsts.INSTALL_MY_APP_LIST.length; i++) {
            try {
                try {
                    getContext().getPackageManager().getPackageInfo(PRSystemConsts.INSTALL_MY_APP_LIST[i], PackageManager.GET_META_DATA);
                    jsonStatus.put(PRSystemConsts.INSTALL_MY_APP_LIST[i], true);
                } catch (PackageManager.NameNotFoundException e) {
                    jsonStatus.put(PRSystemConsts.INSTALL_MY_APP_LIST[i], false);
                }
            } catch (JSONException e) {
            }
        }
        // The whole object goes in as one JSON string header.
        mHeader.put("InstallStatus", jsonStatus.toString());
    }

    public void setListener(Listener listener) {
        // Null is allowed; every callback checks for it.
        this.listener = listener;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }

}
