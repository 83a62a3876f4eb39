/*
 * Stores one client id string in a private SharedPreferences file and reads it back.
 */
package lib

import android.content.Context

/**
 * Keeps the analytics client id on the device.
 */
object KNFirebaseUtil {
    private const val PREFS = "KNFirebaseUtil"
    private const val KEY_CID = "cid"

    /**
     * Returns null until setCid has run; setCid writes with apply, which saves in the background.
     */
    fun getCid(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CID, null)

    fun setCid(context: Context, cid: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CID, cid).apply()
    }
}
