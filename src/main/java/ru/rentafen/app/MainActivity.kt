/*
 * On launch, the activity reads the persisted device UUID, starts the push service, schedules a
 * unique periodic PushWorker, then renders the Compose UI with that UUID. The push service and the
 * scheduling each sit in their own try/catch, so a failure in either is only printed and does not
 * stop the other or the UI from showing.
 */
package ru.rentafen.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import ru.rentafen.app.data.DeviceManager
import ru.rentafen.app.network.RentafenPushService
import ru.rentafen.app.ui.theme.RentaFenTheme
import ru.rentafen.app.ui.theme.cosmicBg

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // The UUID is read before setContent so the composable gets one stable value;
        // DeviceManager creates and stores it on the first launch.
        val deviceUuid = DeviceManager(this).getOrCreateDeviceUuid()
        
        // Start push service safely
        try {
            val pushIntent = Intent(this, RentafenPushService::class.java)
            // startForegroundService exists only from API 26 (O); older versions fall back to
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(pushIntent)
            } else {
                startService(pushIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Start WorkManager background checks every 15 minutes
        try {
            // 15 minutes is the shortest period WorkManager accepts for periodic work.
            val workRequest = PeriodicWorkRequest.Builder(PushWorker::class.java, 15, TimeUnit.MINUTES).build()
            // With a fixed unique name and KEEP, relaunching the activity leaves an already
            // scheduled job in place instead of enqueuing a duplicate.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "rentafen_background_push",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setContent {
            RentaFenTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(), 
                    color = cosmicBg
                ) {
                    RentaFenApp(deviceUuid = deviceUuid)
                }
            }
        }
    }
}
