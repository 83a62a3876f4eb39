/*
 * Fetches one text advertisement from a remote endpoint and shows it in an AlertDialog, then
 * reports the outcome through OnFinishListener. A static show call stores the current time under
 * system key 3001 and creates a new instance. That instance increments the counter at key 3000,
 * logs it to analytics at most once per calendar day, and starts LoadTask. LoadTask builds a query
 * URL, sends a POST, and reads the body; onPostExecute parses it as JSON and shows a dialog whose
 * positive button opens PRWebActivity. showOnce uses the key 3001 timestamp to skip requests made
 * within 30 minutes of the previous one.
 */
package com.fenvelin.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fenvelin.library.R;
import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRApplication;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.util.PRAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PRTextAdvertiseDialog
{
    /**
     * Preference key holding the millis of the last daily analytics log. It is read with default
     * 0, which falls in a different year from any current time, so the first show always logs.
     */
    public static final String COUNT_PUSH_TIME = "count_push_time";

	// ダイアログ表示なし
    public static final int ONFINISH_NO_DIALOD        = 0;
    // テキスト広告
    public static final int ONFINISH_SHOW_TEXTAD      = 1;
    public static final int ONFINISH_SHOW_AMOAD       = 2;
    public static final int ONFINISH_SHOW_MTBURN      = 3;

    /**
     * Gets ONFINISH_NO_DIALOD when the response is not 200 or its body is not the expected JSON,
     * and ONFINISH_SHOW_TEXTAD right after the dialog appears. It is not called at all when the
     * activity is already finishing.
     */
    public interface OnFinishListener
    {
        void onFinish(int code);
    }

    public interface OnBillingListener
    {
        void onClick();
    }

    /**
     * Each static show replaces this with a fresh instance, so only the latest request stays
     * referenced here.
     */
    private static PRTextAdvertiseDialog instance = null;

    /**
     * Passes a null billing listener; an event or days value of -1 leaves that parameter out of
     * the request.
     */
    public static void show(Activity activity,OnFinishListener listener, int theme, int event, int days)
    {
        show(activity,listener,theme,event,days,null);
    }

    /**
     * The row at key 3001 is inserted when selectSystem returns an empty string and updated
     * otherwise. The time is stored before loading starts, so a failed load still restarts
     * showOnce's 30-minute window.
     */
    public static void show(Activity activity,OnFinishListener listener, int theme, int event, int days,OnBillingListener onBillingListener)
    {
        if(PRSystemDatabase.getInstance().selectSystem(3001L).equals(""))
        {
            PRSystemDatabase.getInstance().insertSystem(3001L, String.valueOf(System.currentTimeMillis()));
        }
        else
        {
            PRSystemDatabase.getInstance().updateSystem(3001L, String.valueOf(System.currentTimeMillis()));
        }
        instance = new PRTextAdvertiseDialog(activity,listener,theme,onBillingListener);
        instance.show(event,days);
    }

    public static void showOnce(Activity activity,OnFinishListener listener, int theme, int event, int days)
    {
        showOnce(activity,listener,theme,event,days,null);
    }

    /**
     * Unlike show, this first checks that the database instance exists, then applies the 30-minute
     * throttle.
     */
    public static void showOnce(Activity activity,OnFinishListener listener, int theme, int event, int days,OnBillingListener onBillingListener)
    {

    	// PRSystemDatabaseが存在しなければ返す
        if(PRSystemDatabase.getInstance() == null)
        {
            return;
        }

        // 表示要求成功日時をチェックし表示してもよいか判断する
        if(!PRSystemDatabase.getInstance().selectSystem(3001L).equals(""))
        {
            // The window is 1000*60*30 = 1,800,000 ms, measured in either direction because of
            // Math.abs. Example: stored 10:00 and now 10:20 gives 1,200,000, so no request is
            // made; at 10:31 the ad is requested.
            if(Math.abs(Long.parseLong(PRSystemDatabase.getInstance().selectSystem(3001L)) - System.currentTimeMillis()) <= 1000*60*30)
            {
                // 基準時間を超えていないので表示要求しない
                return;
            }
        }

        // 広告を表示する
        show(activity,listener,theme,event,days,onBillingListener);

    }

    /**
     * The three %s slots are filled in doInBackground with the app name for ads, the counter at
     * key 3000, and the value at key 0. Optional parameters are appended afterwards with '&'.
     */
    private final String URL = "https://popup.example/app/PopupAdvertisement/advertisement.php?from=%s&interval=%s&uid=%s";

    private OnFinishListener onFinishListener = null;
    /**
     * Built once with the theme extra; the ad URL extra is added only when the positive button is
     * clicked.
     */
    private Intent intentWebView = null;
    private Activity activity = null;
    private OnBillingListener onBillingListener = null;

    /**
     * A theme of -1 selects the default R.style.PRWebActivity.
     */
    public PRTextAdvertiseDialog(Activity activity,OnFinishListener onFinishListener,int theme,OnBillingListener onBillingListener){
        this.activity = activity;
        this.onFinishListener = onFinishListener;
        intentWebView = new Intent(activity,PRWebActivity.class);
        intentWebView.putExtra(PRWebActivity.INTENT_THEME,theme == -1 ? R.style.PRWebActivity : theme);
        this.onBillingListener = onBillingListener;
    }

    /**
     * Key 3000 must already hold a number for parseLong to succeed. The analytics log gets the
     * value before the increment, while LoadTask later reads the updated row. Example: stored 4
     * becomes 5, analytics logs 4, and the request sends interval=5.
     */
    public void show(int event,int days) {
        // カウンター更新
        long count = Long.parseLong(PRSystemDatabase.getInstance().selectSystem(3000L));
        PRSystemDatabase.getInstance().updateSystem(3000L, String.valueOf(count + 1));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (isDifferentDay(System.currentTimeMillis(), pref.getLong(COUNT_PUSH_TIME, 0L))) {
            PRAnalytics.getInstance().log("アプリデータ","インターバル",""+count);
            // commit writes synchronously, so a second show on the same day sees the new time and
            // skips the log.
            pref.edit().putLong(COUNT_PUSH_TIME, System.currentTimeMillis()).commit();
        }
        // Index 0 is the event and index 1 is the days count; -1 in either slot means omit it.
        new LoadTask().executeTask(new Integer[]{event,days});
    }

    /**
     * Compares year, month and day in the default Calendar time zone, not elapsed time. For
     * example, 23:59 and 00:01 the next day count as different days although they are two minutes
     * apart.
     */
    private boolean isDifferentDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        return cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ||
                cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * doInBackground returns null only for a non-200 response; otherwise it returns the
     * accumulated body, which may be empty.
     */
    private class LoadTask extends PRAsyncTask<Integer, Void, String>
    {
        @Override
        protected String doInBackground(Integer... params)
        {

            StringBuilder json = new StringBuilder();
            try
            {
                String requestURL   = String.format(URL,((PRApplication)activity.getApplication()).getAppNameForAd(),PRSystemDatabase.getInstance().selectSystem(3000L),PRSystemDatabase.getInstance().selectSystem(0L));

                // バージョン情報を送信する
                {
                    PackageManager packageManager = activity.getPackageManager();
                    PackageInfo packageInfo = null;
                    try
                    {
                        packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        // Expects versionName to have at least three numeric dot-separated parts;
                        // with any other the version is not sent.
                        // For example, "1.2.3" becomes 1*10000 + 2*100 + 3 = 10203.
                        int major = Integer.parseInt(packageInfo.versionName.split("\\.")[0]);
                        int minor = Integer.parseInt(packageInfo.versionName.split("\\.")[1]);
                        int patch = Integer.parseInt(packageInfo.versionName.split("\\.")[2]);
                        requestURL += "&appversion=" + ( major * 10000 + minor * 100 + patch);
                    }
                    catch(PackageManager.NameNotFoundException | ArrayIndexOutOfBoundsException | NumberFormatException e)
                    {
                    }
                }


                // イベントを送信する
                if(params[0] != -1)
                {
                    // Appended only when the caller passed something other than -1; the same rule
                    // applies to days below.
                    requestURL += "&event="+params[0];
                }

                // 日数指定時
                if(params[1] != -1)
                {
                    requestURL += "&days="+params[1];
                }

                URL url = new URL(requestURL);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();

                // All parameters travel in the query string; no request body is written.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                // getResponseCode makes the request. Any status but 200 returns null, which
                // becomes ONFINISH_NO_DIALOD.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while((line = br.readLine()) != null)
                    {
                        // readLine strips line breaks, so the lines are joined without separators.
                        json.append(line);
                    }
                    br.close();
                }
                else
                {
                    return null;
                }

            }
            catch (MalformedURLException e)
            {
                // After an exception, control falls through to return whatever was read, often an
                // empty string. That string then fails to parse and produces ONFINISH_NO_DIALOD.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return json.toString();

        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result == null)
            {
                if(onFinishListener != null)
                {
                    onFinishListener.onFinish(ONFINISH_NO_DIALOD);
                }
                return;
            }

            try
            {
                // All four keys title, text, url and code must be present as strings; any missing
                // key throws JSONException and leads to the catch below.
                JSONObject obj= new JSONObject(result);

                String title = obj.getString("title");
                String message = obj.getString("text");
                final String url = obj.getString("url");
                final String code = obj.getString("code");

                // Showing a dialog on a finishing activity is skipped, and the listener is not
                // notified in that case.
                if(activity.isFinishing())return;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("見てみる", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs a click with the ad's code, then sends the shared intent with this
                        // ad's URL.
                        PRAnalytics.getInstance().log("ダイアログ広告",code,"click");
                        intentWebView.putExtra(PRWebActivity.INTENT_URL, url);
                        activity.startActivity(intentWebView);
                    }
                });

                builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PRAnalytics.getInstance().log("ダイアログ広告",code,"close");
                    }
                });

                // The view event and ONFINISH_SHOW_TEXTAD follow immediately after the dialog
                // appears, before the user chooses a button.
                builder.create().show();
                PRAnalytics.getInstance().log("ダイアログ広告",code,"view");

                if(onFinishListener != null)
                {
                    onFinishListener.onFinish(ONFINISH_SHOW_TEXTAD);
                }
            }
            catch (JSONException e)
            {
                if(onFinishListener != null)
                {
                    onFinishListener.onFinish(ONFINISH_NO_DIALOD);
                }
            }
        }
    }

}
