/*
 * Handles a broadcast carrying a "referrer" extra and, the first time a non-empty one arrives,
 * stores it in PRSystemDatabase under key 8 and logs it through PRAnalytics.
 */
package com.fenvelin.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRSystemDatabase;

/**
 * 流入元（リファラー）を記録するレシーバー
 *
 */
public class PRReferrerReceiver extends BroadcastReceiver {

    /*
     * (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        // A missing or empty extra is ignored, and once key 8 holds a value, later referrers are
        // neither stored nor logged.
        if (referrer != null && !referrer.equals("")) {
            PRSystemDatabase db = PRSystemDatabase.getInstance();
            // 未記録の場合のみ保存する
            if (db.selectSystem(8L).equals("")) {
                db.insertSystem(8L, referrer);
                PRAnalytics.getInstance().log("リファラー", referrer, "");
            }
        }
    }
}
