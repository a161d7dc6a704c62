/*
 * The worker polls the push endpoint and shows a system notification when the first entry's id
 * exceeds the id stored in rentafen_prefs. That stored id is a baseline kept across runs, and the
 * first run only records it. Every run returns success, errors included, so WorkManager never
 * retries a failed poll.
 */
package ru.rentafen.app

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import ru.rentafen.app.network.RentafenApiClient

class PushWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        try {
            val sharedPrefs = applicationContext.getSharedPreferences("rentafen_prefs", Context.MODE_PRIVATE)
            // -1 means no baseline has been stored yet.
            val lastSeenId = sharedPrefs.getInt("last_seen_push_id", -1)

            // execute() blocks, which fits doWork because it runs on a background thread.
            val response = RentafenApiClient.api.getPushNotificationsSync().execute()
            
            if (response.isSuccessful) {
                // An empty body makes JSONObject throw, and the catch turns that into a silent
                // success.
                val body = response.body() ?: ""
                val jsonObj = JSONObject(body)
                val notificationsArray = jsonObj.optJSONArray("notifications")
                
                if (notificationsArray != null && notificationsArray.length() > 0) {
                    // Only index 0 is examined, as the latest entry. For example, with 5 stored, a
                    // first id of 7 notifies and stores 7, while 5 does nothing.
                    val latestNotify = notificationsArray.getJSONObject(0)
                    // A missing id becomes 0, which never exceeds a stored baseline of 0 or more.
                    val notifyId = latestNotify.optInt("id", 0)
                    val title = "📢 РешИмба"
                    val message = latestNotify.optString("message")

                    if (lastSeenId == -1) {
                        // First run: store the baseline without notifying
                        sharedPrefs.edit().putInt("last_seen_push_id", notifyId).apply()
                    } else if (notifyId > lastSeenId) {
                        // New push! Update baseline and notify system tray
                        sharedPrefs.edit().putInt("last_seen_push_id", notifyId).apply()
                        showSystemNotification(applicationContext, title, message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.success()
    }
}
