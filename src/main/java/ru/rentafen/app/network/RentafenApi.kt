/*
 * Retrofit interface for the versioned backend endpoints; paths have no leading slash, so they
 * resolve relative to the base URL path. Suspend methods return Response, exposing status codes
 * without throwing on HTTP errors.
 */
package ru.rentafen.app.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RentafenApi {
    @POST("api/v1/auth/init")
    suspend fun authInit(@Body req: AuthInitReq): Response<String>

    @GET("api/v1/user/status")
    suspend fun getUserStatus(@Query("device_uuid") deviceUuid: String): Response<String>

    @GET("api/v1/chat/history")
    suspend fun getChatHistory(@Query("device_uuid") deviceUuid: String): Response<String>

    @POST("api/v1/chat/send")
    suspend fun chatSend(@Body req: ChatSendReq): Response<String>

    @GET("api/v1/push/notifications")
    suspend fun getPushNotifications(): Response<String>

    /** Non-suspending variant returning a Call */
    @GET("api/v1/push/notifications")
    fun getPushNotificationsSync(): Call<String>

    /**
     * Raw ResponseBody keeps the exported file's bytes unconverted; the caller must close it.
     */
    @POST("api/v1/export/file")
    suspend fun exportFile(@Body req: ExportFileReq): Response<ResponseBody>
}
