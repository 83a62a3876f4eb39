/*
 * Sends analytics events to both Firebase Analytics and the Google Analytics collect endpoint
 * through one static singleton. The application creates it with createInstance, and
 * setUserProperty supplies the client id used as cid in every Google Analytics hit. Firebase
 * bundles split long values into 100-character keys. Each Google Analytics hit is a
 * percent-encoded form body POSTed on its own background thread, and failures are only printed.
 */
package com.fenvelin.library.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Analytics管理用Utilクラス
 */
public class PRAnalytics {

    private Tracker mCommonTracker = null;
    private FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Sent as cid in every Google Analytics body. It stays null until setUserProperty runs, so
     * call that first.
     */
    private String clientId = null;
    /**
     * Null until createInstance runs, so getInstance callers depend on the application's onCreate.
     */
    private static PRAnalytics instance;
    private int week;
    private String referrer;
    private int weekFromBirthday;

    /**
     * commonTrackerId is the XML resource id that GoogleAnalytics.newTracker uses to configure the
     * tracker.
     */
    public PRAnalytics(Context context, int commonTrackerId,int week,String referrer,int weekFromBirthday) {
        mCommonTracker = GoogleAnalytics.getInstance(context).newTracker(commonTrackerId);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.week = week;
        this.referrer = referrer;
        this.weekFromBirthday = weekFromBirthday;
    }

    //デバッグ用に送信内容をログ出力するフラグ
    private static boolean isDebug;

    public static void createInstance(Context context, int commonTrackerId, int week,
                                      String referrer, int weekFromBirthday) {
        instance = new PRAnalytics(context, commonTrackerId,week,referrer,weekFromBirthday);
    }

    public static void setDebugMode(boolean debugMode) {
        isDebug = debugMode;
    }

    public static PRAnalytics getInstance() {
        return instance;
    }

    /**
     * The install time comes from firstInstallTime and is formatted in the device's default time
     * zone. If the package lookup fails, only the stack trace is printed and clientId is still
     * set.
     */
    public void setUserProperty(Context context, String clientId) {

        this.clientId = clientId;

        /** インストール時間をトラッキング */
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            long currentTime = packageInfo.firstInstallTime;

            firebaseAnalytics.setUserProperty("install_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen views go to Firebase as a "log" event and to Google Analytics as a pageview.
     */
    public void log(String screenName) {
        Bundle params = new Bundle();

        // paramNum is 0 only for names under 100 characters, which then fit one "action" key.
        int paramNum = (int) Math.floor(screenName.length() / (float) 100);
        if (paramNum == 0) {
            params.putString("action", screenName);
        } else {
            // 100文字ごとに分割して設定
            for (int i = 0; i * 100 < screenName.length(); i++) {
                // Example: 250 characters gives action_0 for 0–99, action_1 for 100–199 and
                // action_2 for 200–249. Exactly 100 characters gives action_0 only.
                String param = screenName.substring(i * 100, Math.min((i + 1) * 100, screenName.length()));
                String key = "action" + "_" + i;
                params.putString(key, param);
            }
        }

        firebaseAnalytics.logEvent("log", params);
        this.googleAnalytics(screenName);
    }

    /**
     * label must be non-null, because isEmpty is called on it here and it is URL-encoded in the
     * Google Analytics call.
     */
    public void log(String category, String action, String label) {

        Bundle params = new Bundle();

        setBundleFA(params, "action", action);
        // An empty label is left out of the Firebase bundle but still sent as an empty el in
        // Google Analytics.
        if (!label.isEmpty()) {
            setBundleFA(params, "label", label);
        }

        // Key 8 of the system database is attached as cd1 to both the Firebase and the Google
        // Analytics event.
        String cd1 = PRSystemDatabase.getInstance().selectSystem(8L);
        setBundleFA(params, "cd1", cd1);

        firebaseAnalytics.logEvent(category, params);
        this.googleAnalytics(category, action, label);
    }

    /**
     * Null or empty values add no key at all. The splitting matches log(screenName): a
     * 230-character value becomes key_0, key_1 and key_2.
     */
    private void setBundleFA(Bundle bundle, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }

        int paramNum = (int) Math.floor(value.length() / (float) 100);
        if (paramNum == 0) {
            bundle.putString(key, value);
        } else {
            // 100文字ごとに分割して設定
            for (int i = 0; i * 100 < value.length(); i++) {
                String param = value.substring(i * 100, Math.min((i + 1) * 100, value.length()));
                String keyNumber = key + "_" + i;

                bundle.putString(keyNumber, param);
            }
        }
    }

    /**
     * Firebase only; no Google Analytics hit is sent for errors.
     */
    public void error(String reason) {
        Bundle params = new Bundle();
        params.putString("message", reason);

        firebaseAnalytics.logEvent("exception", params);
    }

    public void googleAnalytics(String action){
        try {
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // reached in practice.
            String body = "v=1" + "&t=pageview" + "&tid=UA-XXXXXXXX-X" + "&dp=" + URLEncoder.encode(action,"UTF-8") + "&cid=" + this.clientId;
            if(isDebug) Log.d(this.getClass().getSimpleName(),"send page to Google Analytics: body is " + body);
            sendGoogleAnalytics(body);
        } catch (UnsupportedEncodingException e) {}
    }

    private void googleAnalytics(String category,String action, String label){
        // cd1 is appended as it is stored, without URL encoding, unlike category, action and
        // label.
        String cd1 = PRSystemDatabase.getInstance().selectSystem(8L);

        try {
            String body = "v=1"
                    + "&t=event"
                    + "&tid=UA-XXXXXXXX-X"
                    + "&ec=" + URLEncoder.encode(category,"UTF-8")
                    + "&ea=" + URLEncoder.encode(action,"UTF-8")
                    + "&el=" + URLEncoder.encode(label,"UTF-8")
                    + "&cid=" + this.clientId
                    + "&cd1=" + cd1;
            if(isDebug) Log.d(this.getClass().getSimpleName(),"send event to Google Analytics: body is " + body);
            sendGoogleAnalytics(body);
        } catch (UnsupportedEncodingException e) {}
    }

    /**
     * Runs the request on a new thread per hit, because Android forbids network calls on the main
     * thread. Nothing is returned to the caller, and there is no retry.
     */
    private void sendGoogleAnalytics(final String body) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    //Google Analytics送信先のURL
                    String url_google = "https://www.google-analytics.com/collect";
                    URL url = new URL(url_google);

                    // 接続先URLにパラメータを付加（POST送信）
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    // setDoOutput is required before getOutputStream can be used to write the POST
                    // body.
                    con.setDoOutput(true);
                    con.setDoInput(true);

                    // 接続
                    con.connect();

                    //HttpURLConnection を介してデータを送信
                    PrintWriter printWriter = new PrintWriter(con.getOutputStream());
                    printWriter.print(body);
                    printWriter.close();

                    //レスポンスを読み込む
                    BufferedReader reader;

                    // Blocks until the server answers, which is fine on this worker thread.
                    int responsecode = con.getResponseCode();

                    if (responsecode == HttpURLConnection.HTTP_OK) {
                        reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                    } else {
                        // Any status other than 200 is read from the error stream, which is null
                        // when the answer has no body.
                        InputStream error = con.getErrorStream();
                        reader = new BufferedReader(
                                new InputStreamReader(error != null ? error : new ByteArrayInputStream(new byte[0])));
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    con.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
