/*
 * Opens a Telegram bot through an ACTION_VIEW intent from the given context, with a ref_ start
 * parameter carrying the device UUID.
 */
package ru.rentafen.app

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenReferralBot(
    private val deviceUuid: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val url = "https://t.me/ExampleHelper_bot?start=ref_$deviceUuid"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
