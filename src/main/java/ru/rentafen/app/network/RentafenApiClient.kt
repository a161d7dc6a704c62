/*
 * Holds the one Retrofit API used app-wide. The scalars converter comes first, so String responses
 * arrive as raw text for JSONObject. The JSON converter, with encodeDefaults, writes request
 * fields even when they hold default values.
 */
package ru.rentafen.app.network

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The base URL is read once from the system property rentafen.api.url.
 */
object RentafenApiClient {
    private val baseUrl = System.getProperty("rentafen.api.url", "https://api.rentafen.ru/")

    val api: RentafenApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(Json { encodeDefaults = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(RentafenApi::class.java)
}
