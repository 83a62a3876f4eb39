/*
 * Splash screen that clears the app's notifications, creates a notification channel on API 26 and
 * above, and then, on each resume, runs a coroutine that holds the splash for at least 1500 ms.
 * After the wait, it resolves a client id for analytics on the main thread and moves to the
 * password settings screen. The start time set in onCreate is shared with that coroutine, and
 * pausing cancels a pending run.
 */
package jp.lornelio.tsuin_note

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife

import com.google.firebase.iid.FirebaseInstanceId
import com.fenvelin.library.core.PRAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lib.KNFirebaseUtil

class SplashActivity : AppCompatActivity() {
    @BindView(R.id.root)
    var rootLayout: RelativeLayout? = null

    /**
     * Uses the Default dispatcher, so the Thread.sleep in BackgroundTask blocks a pool thread
     * rather than the UI thread.
     */
    val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Set only in onCreate, so a later resume measures from the first creation and usually skips
     * the wait.
     */
    private var mStartTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        mStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ButterKnife.bind(this)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        // API 26 以上の場合、チャネルを作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("channel", "***",
                    NotificationManager.IMPORTANCE_DEFAULT)
            // チャンネルによって Notificationの振動やLEDなどを制御
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a new run, and each pause cancels it.
        scope.launch { BackgroundTask() }
    }

    override fun onPause() {
        super.onPause()
        // Cancellation is only seen at suspension points, so a run inside Thread.sleep stops at
        // the next withContext, before onPostExecuteLogic.
        scope.coroutineContext.cancelChildren()
    }


    /**
     * 以下メソット
     */
    fun doInBackgroundLogic() {
    }

    fun onPostExecuteLogic() {
        getClientId()
        toNext()
    }

    private fun getClientId() {
        // A stored id is reused; only when none exists is the Firebase instance id fetched and
        // saved.
        var cId = KNFirebaseUtil.getCid(this)
        if (cId == null){
            val instanceId = FirebaseInstanceId.getInstance()
            cId = instanceId.id
            KNFirebaseUtil.setCid(this, cId)
        }
        setAnalyticsUserProperty(cId)
    }

    private fun setAnalyticsUserProperty(cId:String) {
        PRAnalytics.getInstance().setUserProperty(applicationContext, cId)
    }

    private fun toNext() {
        val intent = Intent(this, SettingPasswordActivity::class.java)
        intent.putExtra("SPLASH", 1)
        startActivity(intent)
        // Finishing keeps Back from returning to the splash.
        finish()
    }

    suspend private fun BackgroundTask(){
        // Every exception, including the cancellation thrown by withContext, is swallowed, so a
        // cancelled run ends without navigating.
        try {
            withContext(Dispatchers.Main) {
                // 非同期処理の直前に実行メソット
            }
            doInBackgroundLogic()
            // スプラッシュを最低 1500ms 表示する
            val elapsed = System.currentTimeMillis() - mStartTime
            // For example, elapsed 400 sleeps 1100 ms, while elapsed 1500 or more skips the sleep.
            if (elapsed < 1500) {
                try {
                    Thread.sleep(1500 - elapsed)
                } catch (e: InterruptedException) {
                }
            }
            withContext(Dispatchers.Main) {
                // 非同期処理の直後に実行されるメソット
                onPostExecuteLogic()
            }
        } catch (e:Exception){
        }
    }
}
