/*
 * Shows an advertisement as a full-size transparent overlay. show() sends a GET request with
 * OkHttp off the main thread, carrying the caller's app, days and event id, the stored uid, a
 * display counter persisted at PRSystemDatabase key 3000, and a numeric app version; any non-empty
 * HTML reply is loaded into a PRWebView. Network callbacks post every listener call and view
 * change to the main looper. Taps on links inside the page are caught by CustomWebViewClient,
 * reported to AdClickListener, and end with remove(), which detaches the overlay from its parent.
 */
package com.fenvelin.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRSystemDatabase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PREmbeddedAdvertisementView extends FrameLayout {
    /**
     * These are joined in show() as the https host followed by the three path segments in this
     * order.
     */
    public static final String AD_HOST = "ad-server.example";
    public static final String AD_PATH1 = "app";
    public static final String AD_PATH2 = "EmbeddedAdvertisement";
    public static final String AD_PATH3 = "advertisement.php";

    /**
     * 広告表示用Webビュー
     */
    private PRWebView webView;

    /**
     * ベースURL
     */
    private String baseUrl;

    /**
     * 呼び出し元アプリ
     */
    private String app;

    /**
     * 日数
     */
    private int days;

    /**
     * この広告を出すイベントID
     */
    private int eventId;

    /**
     * 広告表示回数カウント
     */
    private long interval;

    /**
     * Webビュークライアント
     */
    private class CustomWebViewClient extends WebViewClient {
        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL the page tries to open is logged first. Only baseUrl is loaded in place;
            // every other URL returns true, so the WebView itself never navigates.
            PRAnalytics.getInstance().log(url);
            if (url.equals(baseUrl)) {
                // ベースURLはそのまま読み込ませる
                return false;
            } else if (url.equals("webview://close")
                    || url.equals("https://ad-server.example/")) {
                //「×」閉じる処理
                if (adClickListener != null) {
                    // Listener calls are optional, and the overlay is removed whether or not a
                    // listener is set.
                    adClickListener.close();
                }
                remove();
            } else if (url.equals("webview://question")
                    || url.equals(showQuestionUrl)) {
                // 「アンケートなのをタップ」処理
                if (adClickListener != null) {
                    // Both the fixed question URL and showQuestionUrl lead here, so changing
                    // showQuestionUrl adds a URL rather than replacing the default.
                    adClickListener.showQuestion();
                }
                remove();
            } else if (url.startsWith("https://play.google.com")) {
                // Store links are checked before the general case, so they report showStore
                // instead of clickAd; both cases open the URL outside the app first.
                openBrowser(url);
                if (adClickListener != null) {
                    adClickListener.showStore();
                }
                remove();
            } else {
                // 広告タップ時処理
                openBrowser(url);
                if (adClickListener != null) {
                    adClickListener.clickAd();
                }
                remove();
            }

            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * ブラウザで開く
         *
         * @param url URL
         */
        private void openBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because context may be an application context (the Activity
            // constructor stores one), and starting an activity from a non-Activity context
            // without it throws.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    /**
     * Callbacks for taps in the page, each called on the UI thread from shouldOverrideUrlLoading
     * just before the overlay removes itself.
     */
    public interface AdClickListener {
        /**
         * アンケートを表示します
         */
        void showQuestion();

        /**
         * 広告をクリックしました
         */
        void clickAd();

        /**
         * ストアへ遷移しました
         */
        void showStore();

        /**
         * 閉じるボタンを押しました
         */
        void close();
    }

    private AdClickListener adClickListener;

    public void setAdClickListener(AdClickListener listener) {
        adClickListener = listener;
    }

    /**
     * Called once per show() on the main thread: true for a non-empty 200 reply, false for an
     * empty reply, any other status code or a network failure.
     */
    public interface AdLoadListener {
        /**
         * 広告ロードが完了しました
         *
         * @param isAdLoaded 広告が正常にロードできていればtrue
         */
        void complete(boolean isAdLoaded);
    }

    private AdLoadListener adLoadListener;

    public void setAdLoadListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    private String showQuestionUrl = "webview://question";

    public void setShowQuestionUrl(String url) {
        showQuestionUrl = url;
    }

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * 広告表示中フラグ
     */
    private boolean isShowing = false;

    /**
     * 親Viewから削除済みフラグ
     */
    private boolean isRemoved = false;

    /**
     * コンストラクタ
     * XMLレイアウトから生成する場合に使います
     *
     * @param context コンテキスト
     * @param attrs   Attribute
     */
    public PREmbeddedAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Key 3000 must hold decimal text, since Long.parseLong throws NumberFormatException on
        // anything else.
        interval = Long.parseLong(PRSystemDatabase.getInstance().selectSystem(3000L));
        init();
    }

    /**
     * コンストラクタ
     * Viewをプログラムから動的にaddViewしたい時に使います。
     *
     * @param activity  アクティビティ
     * @param app       呼び出し元アプリ
     * @param days      日数
     * @param eventId   イベントID
     */
    public PREmbeddedAdvertisementView(Activity activity, String app, int days, int eventId) {
        // The view is built on the application context rather than the Activity, so the inflated
        // WebView and openBrowser both use that context.
        super(activity.getApplicationContext());
        context = activity.getApplicationContext();
        this.app = app;
        this.days = days;
        this.eventId = eventId;
        interval = Long.parseLong(PRSystemDatabase.getInstance().selectSystem(3000L));
        init();
        // Filling the activity's content root makes the overlay cover the whole screen as soon as
        // it is constructed, even before show() fetches anything.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        ((ViewGroup)activity.findViewById(android.R.id.content)).addView(this);
    }

    /**
     * 初期化
     */
    private void init() {
        setBackgroundResource(android.R.color.transparent);
        // Not clickable, so the frame itself does not take touches; only the WebView child added
        // by show() does.
        setClickable(false);
    }

    /**
     * 引数を渡して広告を表示します
     *
     * @param app       呼び出し元アプリ
     * @param days      日数
     * @param eventId   この広告を出すイベントID
     */
    public void showWithParamter(String app, int days, int eventId) {
        this.app = app;
        this.days = days;
        this.eventId = eventId;
        show();
    }

    /**
     * 広告を表示します。
     * このメソッドを直接呼ぶ場合はアプリが別途パラメータを保持しておくことになります。
     */
    public void show() {
        // 表示中フラグを立てる
        isShowing = true;

        // イベントカウント
        PRSystemDatabase.getInstance().updateSystem(3000L, String.valueOf(interval + 1));

        // WEBViewの作成
        webView = (PRWebView)LayoutInflater.from(context).inflate(R.layout.view_embedded, this, false);
        // ロードの準備
        setWebView(webView);
        // Key 0 supplies the uid query parameter; the interval counter has already been written
        // back as interval + 1 just above.
        String uid = PRSystemDatabase.getInstance().selectSystem(0L);

        // Encodes x.y.z as x*10000 + y*100 + z, so "1.2.3" gives 10203. "2.10" gives 21000,
        // because the missing third part throws after the first two are added, and a failed
        // package lookup sends 0.
        int appVersion = 0;

        // PackageManagerオブジェクト生成
        PackageManager packageManager = context.getPackageManager();
        try {
            // PackageManagerからパッケージ名を指定してPackageInfoを取得
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            // バージョン名 x.y.z を数値化する
            appVersion += Integer.parseInt(packageInfo.versionName.split("\\.")[0]) * 10000;
            appVersion += Integer.parseInt(packageInfo.versionName.split("\\.")[1]) * 100;
            appVersion += Integer.parseInt(packageInfo.versionName.split("\\.")[2]);
        } catch (PackageManager.NameNotFoundException | ArrayIndexOutOfBoundsException | NumberFormatException ignored) {
            // a version name of other than x.y.z sends the parts read so far
        }

        // interval++ sends the current field value and then advances it, matching what was stored.
        // With "4" at key 3000, the database becomes "5", the query carries interval=4 and the
        // field becomes 5, so a second show() on the same view sends 5.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(AD_HOST)
                .addPathSegment(AD_PATH1)
                .addPathSegment(AD_PATH2)
                .addPathSegment(AD_PATH3)
                .addQueryParameter("from", app)
                .addQueryParameter("days", String.valueOf(days))
                .addQueryParameter("uid", uid)
                .addQueryParameter("event", String.valueOf(eventId))
                .addQueryParameter("interval", String.valueOf(interval++))
                .addQueryParameter("appversion",String.valueOf(appVersion))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // UIスレッドから呼ばれるため非同期で通信する
        OkHttpClient httpclient = new OkHttpClient.Builder().build();
        // enqueue returns at once and OkHttp runs the callback on its own thread, so nothing in
        // the callback touches views directly.
        httpclient.newCall(request).enqueue(new Callback() {
            // Bound to the main looper, so every post below runs on the UI thread in the order it
            // was posted.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as a reply. Any other code closes the response and takes
                // the failure path with a null exception, which onFailure never reads.
                if (response.code() == 200) {
                    final String responseString = response.body().string();
                    //メインスレッド内で処理の実行（主に画面上のViewの処理をする場合に必要）
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adLoadListener != null) {
                                // Posted before the remove or the load, so the listener hears the
                                // result first: an empty body gives complete(false) then remove(),
                                // a non-empty one complete(true) then the page load.
                                adLoadListener.complete(responseString.length() > 0);
                            }
                        }
                    });

                    if (responseString.length() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                            }
                        });

                        return;
                    }

                    //メインスレッド内で処理の実行（主に画面上のViewの処理をする場合に必要）
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Using the ad host as the base lets relative links in the HTML
                            // resolve against it before they reach shouldOverrideUrlLoading.
                            webView.loadDataWithBaseURL("https://ad-server.example", responseString, "text/html", "UTF-8", null);
                        }
                    });
                } else {
                    response.close();
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // no ad: the listener hears so and the empty overlay goes
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adLoadListener != null) {
                            adLoadListener.complete(false);
                        }
                        // When the view has no parent, remove() only clears isShowing.
                        remove();
                    }
                });
            }
        });
    }

    private void setListener() {
        // Focusable in touch mode, so the overlay can receive key events once it has focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            remove();
                        }
                        break;
                    default:
                        break;

                }
                // Returning true consumes every key, so none reaches views behind the overlay
                // while it has focus. Back removes the overlay only on ACTION_UP, so the down
                // event alone does nothing.
                return true;
            }
        });
    }

    /**
     * 広告用Webビューを削除
     */
    public void remove() {

        // 表示中フラグを下ろす
        isShowing = false;
        // The view is detached only when it has a parent, so isRemoved becomes true only for a
        // view that was attached, and it is never reset to false.
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
            isRemoved = true;
        }
    }

    /**
     * WEBビューをセット
     *
     * @param view webビュー
     */
    private void setWebView(WebView view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        // The custom client turns taps in the loaded page into listener calls and removal instead
        // of navigation inside the view.
        view.setWebViewClient(new CustomWebViewClient());
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        // An initial scale of 1, together with the wide viewport and overview mode below, lets the
        // WebView zoom the page out to fit the view's width.
        view.setInitialScale(1);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setDefaultTextEncodingName("UTF-8");
        // A transparent WebView background, with the transparent frame set in init(), keeps the
        // activity visible wherever the page itself draws nothing.
        view.setBackgroundColor(Color.TRANSPARENT);
        this.addView(view);
    }

    /**
     * 削除済みか否かを返します
     *
     * @return 親Viewから削除済みであればtrue
     */
    public boolean isRemoved() {
        return isRemoved;
    }

    /**
     * 広告用Webビューが表示されていればtrue　なければfalse
     *
     * @return 状態
     */
    public boolean isShowing() {
        // True from show() until remove(), which the close, tap, failure and empty-reply paths all
        // call.
        return isShowing;
    }

    /**
     * EventIDを変更します
     *
     * @param eventId
     */
    public void setEventId(int eventId) {
        // Takes effect at the next show(), since eventId is read only when the request URL is
        // built.
        this.eventId = eventId;
    }
}
