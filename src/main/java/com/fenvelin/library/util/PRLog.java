/*
 * Passes a debug message and its tag straight to Android's Log.d.
 */
package com.fenvelin.library.util;

import android.util.Log;

/**
 * ライブラリのログ出力
 */
public class PRLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
