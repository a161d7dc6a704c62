package ru.rentafen.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rentafen.app.network.RentafenPushService

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startKeepsDeviceIdStartsPushAndShowsChips() {
        val activity = compose.activity
        compose.onNodeWithText("Математика").assertExists()
        compose.onNodeWithText("✅ Решение").assertExists()
        compose.onNodeWithText("👿 Злой режим").assertExists()
        val prefs = activity.getSharedPreferences("rentafen_prefs", 0)
        val deviceUuid = prefs.getString("device_uuid", null)!!
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(deviceUuid, prefs.getString("device_uuid", null))

        assertEquals(RentafenPushService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("rentafen_background_push").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }
}
