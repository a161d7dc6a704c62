/*
 * Sets up its own channel and builds the notification on every call, so callers need no setup
 * first. Tapping the notification dismisses it.
 */
package ru.rentafen.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

// Показывает системное уведомление; без разрешения на Android 13+ ничего не делает
fun showSystemNotification(context: Context, title: String, message: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) return
    val manager = NotificationManagerCompat.from(context)
    // Creating a channel that already exists does no harm, so it happens on every call. The
    // channel's importance is fixed when it is first created.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder("rentafen_push", NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName("Уведомления")
            .build()
    )
    // The id is the current time in milliseconds cut to Int, so each call posts a separate
    // notification instead of replacing the last one. Two calls in the same millisecond would
    // share an id.
    manager.notify(
        System.currentTimeMillis().toInt(),
        NotificationCompat.Builder(context, "rentafen_push")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .build()
    )
}
