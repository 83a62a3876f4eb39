/*
 * Writes debug-level messages to logcat under one fixed tag.
 */
package core;

import android.util.Log;

/**
 * ロガー
 *
 */
public class Logger {

	/** 指定されたメッセージをlogcatにトレースする。 */
	public static void trace(String msg) {
		Log.d("tsuin_note", msg);
	}
}
