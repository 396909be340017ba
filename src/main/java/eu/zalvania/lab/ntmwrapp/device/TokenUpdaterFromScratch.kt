/*
 * Registers a device push token with the backend by posting the token, a fixed client name and a
 * stored device type ID. A successful response with a body is handed to ApiBaseClass, which saves
 * it into the same SharedPreferences. Failures are only logged.
 */
package eu.zalvania.lab.ntmwrapp.device

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.JsonObject

import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiBaseClass

suspend fun TokenUpdater.fromScratch(sharedPref:SharedPreferences, newDeviceToken:String) {
        try {
            // Falls back to 1 when no deviceTypeID has been stored yet.
            val deviceTypeID = sharedPref.getInt("deviceTypeID", 1)
            val requestBody = JsonObject().apply {
                addProperty("token", newDeviceToken)
                addProperty("clientName", "www.newspaper.example")
                addProperty("deviceTypeID", deviceTypeID)
            }
            val response = ApiAdapter.apiClient.addNewDevice(requestBody)
            // The body is null-checked here so the !! below cannot throw; an HTTP error or an
            // empty body goes to the log-only branch instead.
            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                Log.d(logTag, "Registered token to crm $responseBody")
                ApiBaseClass(sharedPref).saveDataInSharedPreferences(responseBody)
            } else {
                Log.d(logTag, "Error in adding device token response" + response.message())
            }

        } catch (e: Exception) {
            // Network and parsing exceptions end here, so the caller never sees a failure.
            Log.d(logTag, "Error in adding device token call" + e.message)
        }

}
