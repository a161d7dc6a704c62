package ru.rentafen.app.data

import android.content.Context
import java.util.UUID

class DeviceManager(private val context: Context) {
    private val prefs = context.getSharedPreferences("rentafen_prefs", Context.MODE_PRIVATE)

    /**
     * Generated once and stored in rentafen_prefs; a stored empty string is replaced too.
     */
    fun getOrCreateDeviceUuid(): String {
        var uuid = prefs.getString("device_uuid", null)
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            prefs.edit().putString("device_uuid", uuid).apply()
        }
        return uuid
    }
}
