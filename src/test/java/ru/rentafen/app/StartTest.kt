package ru.rentafen.app

import androidx.compose.ui.test.onNodeWithText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.rentafen.app.network.RentafenPushService

class StartTest : AppTest() {
    @Test
    fun startKeepsDeviceIdStartsPushAndShowsChips() {
        compose.onNodeWithText("Математика").assertExists()
        compose.onNodeWithText("✅ Решение").assertExists()
        compose.onNodeWithText("👿 Злой режим").assertExists()
        val deviceUuid = deviceUuid
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(deviceUuid, this.deviceUuid)

        val app = shadowOf(compose.activity.application)
        assertEquals(RentafenPushService::class.java.name, app.nextStartedService.component!!.className)
        val work = WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("rentafen_background_push").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }
}
