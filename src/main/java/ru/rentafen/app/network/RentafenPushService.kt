/*
 * Runs as a foreground service with an ongoing low-importance notification. While it is alive, it
 * enqueues a one-off PushWorker job on the main looper about every 60 seconds. onStartCommand sets
 * up the channel and foreground state and restarts the loop, and onDestroy stops it. START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package ru.rentafen.app.network

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ru.rentafen.app.PushWorker
import ru.rentafen.app.R

/**
 * Keeps the app in the foreground and has PushWorker check for new notifications every minute.
 */
class RentafenPushService : Service() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself after each run, so one post keeps the cycle going. The job is only enqueued
     * here, and WorkManager decides when it runs.
     */
    private val check = object : Runnable {
        override fun run() {
            WorkManager.getInstance(this@RentafenPushService).enqueue(OneTimeWorkRequest.from(PushWorker::class.java))
            handler.postDelayed(this, 60_000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Фоновая связь")
                .build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Проверяем новые уведомления")
            .setOngoing(true)
            .build()
        // A service started in the foreground must call startForeground promptly, and the
        // data-sync type has to match the type declared for the service in the manifest.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // Removing before posting stops repeated start commands from running loops side by side;
        // each start restarts the minute count from now.
        handler.removeCallbacks(check)
        handler.post(check)
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(check)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "rentafen_service"
        const val NOTIFICATION_ID = 1
    }
}
