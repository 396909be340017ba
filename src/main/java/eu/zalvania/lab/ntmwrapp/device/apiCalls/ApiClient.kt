/*
 * Declares the Retrofit endpoints for app settings, push-read tracking and device registration.
 * Each call is a suspend function returning a Retrofit Response, so callers must check success and
 * the body themselves.
 */
package eu.zalvania.lab.ntmwrapp.device.apiCalls

import com.google.gson.JsonObject

import eu.zalvania.lab.ntmwrapp.app.Constants

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ApiClient {
    /**
     * An absolute URL overrides the Retrofit base URL, so this call always goes to this fixed
     * host.
     */
    @GET("https://settings-api.example/api/v1/iris/app/settings/android/www.newspaper.example/5.0.0")
    suspend fun getAppUrlFromIris(): Response<IrisObjectModel?>?

    @POST(Constants.PUSH_READ_API)
    suspend fun updatePushMessageClick(@Body jsonObject:JsonObject):Response<String?>

    /**
     * The {identifier} placeholder is filled from the identifier argument.
     */
    @PUT("api/v1/devices/{identifier}")
    suspend fun updateDeviceToken(@Path("identifier") identifier: String, @Body jsonObject: JsonObject):Response<DeviceObjectModel?>?

    @POST("api/v1/devices")
    suspend fun addNewDevice(@Body jsonObject: JsonObject):Response<DeviceObjectModel?>

    /**
     * Login sends the user token as the Authorization header along with the device identifier; the
     * logout call below sends no such header.
     */
    @PUT("api/v1/devices/{identifier}/login")
    suspend fun updateUserLoginStatus(@Header("Authorization") userToken:String,@Path("identifier") identifier: String,@Body jsonObject: JsonObject):Response<DeviceObjectModel?>?

    @PUT("api/v1/devices/{identifier}/logout")
    suspend fun updateUserLogoutStatus(@Path("identifier") identifier: String , @Body jsonObject: JsonObject):Response<DeviceObjectModel?>?
}
