/*
 * Decides on each call whether to ask the user for a store review and, if so, shows an AlertDialog
 * with three choices. Its state lives in PRSystemDatabase's system_tbl under three sids: 3 is a
 * millisecond timestamp the wait is measured from, 4 is the launch count, and 5 is a
 * "true"/"false" flag. Each button, and cancelling, writes back to those rows, so the next call
 * decides differently.
 */
package com.fenvelin.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRSystemDatabase;

public class PRReviewDialog {
    private static final long LAUNCH_TIMES = 15;
    /**
     * Five days in milliseconds, 432,000,000, which still fits in the int arithmetic done before
     * widening to long.
     */
    private static final long INSTALL_PERIOD = 5 * 24 * 60 * 60 * 1000;

    /**
     * Returns true only when the dialog was shown. Each call adds one to the launch count even
     * when it then returns false, including after the flag at sid 5 is set.
     */
    public static boolean show(final Context context, String appName) {
        // 起動回数をインクリメント
        final long launchTimes = Long.parseLong(PRSystemDatabase.getInstance().selectSystem(4L));
        PRSystemDatabase.getInstance().updateSystem(4L, String.valueOf(launchTimes + 1));

        // レビュー済み、または今後表示しない設定か
        final boolean shown = Boolean.parseBoolean(PRSystemDatabase.getInstance().selectSystem(5L));
        if (shown) {
            return false;
        }

        // 起動回数チェック
        if (Long.parseLong(PRSystemDatabase.getInstance().selectSystem(4L)) < LAUNCH_TIMES) {
            return false;
        }

        // インストール（または前回の「後で見る」）からの時間をチェック
        final long sinceInstall = System.currentTimeMillis() - Long.parseLong(PRSystemDatabase.getInstance().selectSystem(3L));
        // For example, a timestamp three days old gives 259,200,000 ms, which is below
        // INSTALL_PERIOD, so nothing is shown.
        if (sinceInstall < INSTALL_PERIOD) {
            return false;
        }

        // ダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("レビューをお願い致します！");
        builder.setMessage(Html.fromHtml(String.format("%sをご利用いただきありがとうございます！<br/>このアプリはいかがでしたか？もし、お役に立てたならばレビューで☆5つつけていただけたら幸いです！" +
                "運営スタッフ一同皆様のあたたかいご意見、ご感想を励みに精一杯頑張ります！", appName)));
        TextView ratingTextView = new TextView(context);
        ratingTextView.setText("☆☆☆☆☆");
        ratingTextView.setGravity(Gravity.CENTER);
        ratingTextView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal), context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal), context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal), context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal));
        builder.setView(ratingTextView);
        builder.setPositiveButton("レビューを書く！", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store details page for the current package, then sets sid 5 so later
                // calls return false.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(intent);
                PRSystemDatabase.getInstance().updateSystem(5L, String.valueOf(true));
            }
        });
        builder.setNeutralButton("後で見る", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restarts both waits: five more days from now and fifteen more counted launches.
                PRSystemDatabase.getInstance().updateSystem(3L, String.valueOf(System.currentTimeMillis()));
                PRSystemDatabase.getInstance().updateSystem(4L, String.valueOf(0));
            }
        });
        builder.setNegativeButton("今後表示しない", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PRSystemDatabase.getInstance().updateSystem(5L, String.valueOf(true));
            }
        });
        // Cancelling behaves like the neutral button, so the prompt comes back later instead of
        // being suppressed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PRSystemDatabase.getInstance().updateSystem(3L, String.valueOf(System.currentTimeMillis()));
                PRSystemDatabase.getInstance().updateSystem(4L, String.valueOf(0));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return true;
    }
}
