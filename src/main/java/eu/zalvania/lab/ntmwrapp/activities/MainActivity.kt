/*
 * Shows a WebView and, on a main-thread coroutine, asks the Iris API for the app URL on the IO
 * dispatcher. It uses Constants.MAIN_URL when that call throws or yields nothing. The URL found is
 * saved as baseUrl in the shared preferences before any page loads. It is then loaded unless the
 * intent brings its own url. A messageID extra starts a second coroutine that reports the click
 * independently of the page load, and onDestroy cancels both through scope.
 */
package eu.zalvania.lab.ntmwrapp.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import com.google.gson.JsonObject

import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The news site in a WebView. A push notification's tap opens it with the "url" and "messageID"
 * extras.
 */
class MainActivity : Activity() {
    private val logTag = "MainActivity"
    /**
     * MainScope dispatches on the main thread, so code after withContext may touch the WebView.
     */
    private val scope = MainScope()
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)

        scope.launch {
            val appUrl = withContext(Dispatchers.IO) {
                try {
                    // A null response, body or appUrl all give null, which the elvis below turns
                    // into MAIN_URL.
                    ApiAdapter.apiClient.getAppUrlFromIris()?.body()?.appUrl
                } catch (e: Exception) {
                    Log.d(logTag, "Error in getting app url" + e.message)
                    null
                }
            } ?: Constants.MAIN_URL
            // PushMessageService makes a pushed relative url absolute with it.
            getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putString("baseUrl", appUrl)
                .apply()
            // The pushed url wins, yet baseUrl still holds the Iris URL.
            webView.loadUrl(intent.getStringExtra("url") ?: appUrl)
        }

        intent.getStringExtra("messageID")?.let { messageID ->
            scope.launch(Dispatchers.IO) {
                try {
                    val requestBody = JsonObject().apply { addProperty("messageID", messageID) }
                    ApiAdapter.apiClient.updatePushMessageClick(requestBody)
                } catch (e: Exception) {
                    Log.d(logTag, "Error in reporting push message read" + e.message)
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
