/*
 * Sends a changed device token to the CRM on a new IO-dispatcher coroutine, so updateToken returns
 * at once and reports no result to its caller. A saved identifier selects the device to update,
 * and the CRM's answer is then written back through ApiBaseClass; with no identifier the work goes
 * to fromScratch.
 */
package eu.zalvania.lab.ntmwrapp.device

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.JsonObject

import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiBaseClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TokenUpdater {
    val logTag = "TokenUpdater"

    /**
     * Sends the new token to the CRM off the main thread: the device saved by ApiBaseClass gets
     * it, and with none saved the device is registered from scratch.
     */
    fun updateToken(sharedPref: SharedPreferences, newDeviceToken: String) {
        // The scope is created per call and not kept, so the coroutine is tied to no lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val identifier = sharedPref.getString("identifier", null)
            if (identifier == null) {
                fromScratch(sharedPref, newDeviceToken)
                return@launch
            }
            try {
                val requestBody = JsonObject().apply {
                    addProperty("token", newDeviceToken)
                    addProperty("clientName", "www.newspaper.example")
                    // 1 is used when no device type has been saved.
                    addProperty("deviceTypeID", sharedPref.getInt("deviceTypeID", 1))
                }
                val response = ApiAdapter.apiClient.updateDeviceToken(identifier, requestBody)
                val responseBody = response?.body()
                // Only a successful answer with a body overwrites the saved values; an error
                // status is logged and the old values stay.
                if (response != null && response.isSuccessful && responseBody != null) {
                    Log.d(logTag, "Updated token in crm $responseBody")
                    ApiBaseClass(sharedPref).saveDataInSharedPreferences(responseBody)
                } else {
                    Log.d(logTag, "Error in updating device token response" + response?.message())
                }
            } catch (e: Exception) {
                Log.d(logTag, "Error in updating device token call" + e.message)
            }
        }
    }
}
