/*
 * Turns an alarm broadcast into one of two notifications, chosen by the integer "RQ" extra. Codes
 * below 10000 are appointment reminders: their stored alarm is removed from the database, and
 * tapping the notification opens SettingPasswordActivity with no extras. Codes of 10000 and above
 * are record prompts, and their notification passes requestCode / 10000 as the SET_ALARM extra.
 * Both kinds post under notification id 1, so a newer one replaces an older one still on screen.
 */
package jp.lornelio.tsuin_note;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import core.AppData;
import core.AppDatabase;
import core.Logger;

public class ActivityAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.trace("receive");

        Resources res = context.getResources();
        int requestCode = intent.getExtras().getInt("RQ");
        // Sets the static in-app navigation flag that activities such as AppGuideActivity read in
        // onRestart to decide whether to open the password screen.
        AppData.DRAWING = true;

        String title = res.getString(R.string.app_name);

        //通知領域に表示
        Intent nextIntent;
        PendingIntent contentIntent;
        NotificationCompat.Builder notification;
        String tickerText;

        if(requestCode < 10000){
            // The fired reminder's alarm row is deleted by its request code, so the stored alarm
            // list no longer holds it once it has gone off.
            AppDatabase.getInstance(context).deleteAlarm(requestCode);

            nextIntent = new Intent(context, SettingPasswordActivity.class);
            // Cancelling the current intent drops the SET_ALARM extra that a record prompt left.
            contentIntent = PendingIntent.getActivity(context, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            tickerText = "通院予定日のお知らせです by " + title;
            notification = new NotificationCompat.Builder(context, "channel")
                    .setSmallIcon(R.drawable.ic_stat_notify_msg)
                    .setTicker(tickerText)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentText("もうすぐ通院予定日です")
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[] { 0, 100, 300, 1000 })
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            // The app name is set as the title only below Android 7.0 (N); on N and later the
            // title is left unset.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification.setContentTitle(title);
            }

            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.notify(1, notification.build());

        }else if(requestCode >= 10000){
            nextIntent = new Intent(context, SettingPasswordActivity.class);
            // Integer division reduces the code to the value handed on; for example 30000 gives 3,
            // and 12345 gives 1.
            nextIntent.putExtra("SET_ALARM",requestCode/10000);
            System.out.println("alarm req"+requestCode);
            contentIntent = PendingIntent.getActivity(
                    context, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            tickerText = "通院の記録はしましたか？ by " + title;
            notification = new NotificationCompat.Builder(context, "channel")
                    .setSmallIcon(R.drawable.ic_stat_notify_msg)
                    .setTicker(tickerText)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentText("言われたことや費用などをメモしておきましょう")
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[] { 0, 100, 300, 1000 })
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification.setContentTitle(title);
            }

            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.notify(1, notification.build());
        }
    }
}
