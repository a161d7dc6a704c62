/*
 * Opens a Telegram bot through an ACTION_VIEW intent, with a start parameter of bind_ followed by
 * the device UUID.
 */
package ru.rentafen.app

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenBindBot(
    private val deviceUuid: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val url = "https://t.me/ExampleHelper_bot?start=bind_$deviceUuid"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
