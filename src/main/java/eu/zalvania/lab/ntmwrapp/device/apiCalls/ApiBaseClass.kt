package eu.zalvania.lab.ntmwrapp.device.apiCalls

import android.content.SharedPreferences

class ApiBaseClass(private val sharedPref: SharedPreferences) {

    /**
     * Keeps the registered device, so TokenUpdater updates it instead of registering a new one.
     */
    fun saveDataInSharedPreferences(device: DeviceObjectModel) {
        sharedPref.edit()
            .putString("identifier", device.identifier)
            .putString("token", device.token)
            .putInt("deviceTypeID", device.deviceTypeID)
            .apply()
    }
}
