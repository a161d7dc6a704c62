package ru.rentafen.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rentafen.app.network.RentafenPushService

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val host = AppHostRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun runWorker() = TestListenableWorkerBuilder<PushWorker>(context).build().doWork()

    @Test
    fun workerPostsOnlyIdsNewerThanItsBaseline() {
        showSystemNotification(context, "РешИмба", "без разрешения")
        assertTrue(posted.isEmpty())
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        TestBackend.pushFile.writeText("""{"notifications":[{"id":4,"message":"Старое"}]}""")
        runWorker()
        assertTrue(posted.isEmpty())
        TestBackend.pushFile.writeText("""{"notifications":[{"id":5,"message":"Новая тема: дроби"},{"id":4,"message":"Старое"}]}""")
        runWorker()
        assertEquals("Новая тема: дроби", posted.single().extras.getString(Notification.EXTRA_TEXT))
        runWorker()
        assertEquals(1, posted.size)
    }

    @Test
    fun serviceRunsInForegroundAndHasTheCheckDoneEveryMinute() {
        val intent = Intent(context, RentafenPushService::class.java)
        val controller = Robolectric.buildService(RentafenPushService::class.java, intent).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals(RentafenPushService.NOTIFICATION_ID, service.lastForegroundNotificationId)
        assertTrue(service.lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        val checks = { WorkManager.getInstance(context).getWorkInfosByTag(PushWorker::class.java.name).get().size }
        assertEquals(1, checks())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(2, checks())
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(2, checks())
    }
}
