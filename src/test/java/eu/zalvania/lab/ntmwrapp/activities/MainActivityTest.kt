/*
 * Starts MainActivity under Robolectric against a local StubBackend and checks the URL its WebView
 * loads and the baseUrl it saves. launch sets the backend host property before building the
 * activity. It then polls, idling the main looper each time, until the WebView has loaded
 * something. Each test gets its own backend, closed after it.
 */
package eu.zalvania.lab.ntmwrapp.activities

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView

import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.waitFor

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.StubBackend

/** Also the app's start: it launches MainActivity as Android does and prints the URL it loaded. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = StubBackend("https://app.example/")
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.close()

    private fun launch(intent: Intent?, backendHost: String): String {
        // ApiAdapter reads this property on every request; it stays set for later tests in the
        // same JVM.
        System.setProperty(ApiAdapter.BACKEND_HOST_PROPERTY, backendHost)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val url = waitFor {
            // Idling lets the coroutine resume on the main thread after its IO call and reach
            // loadUrl.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(webView).lastLoadedUrl
        }
        println("MainActivity loaded $url")
        return url
    }

    private fun baseUrl() = context.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        .getString("baseUrl", null)

    @Test
    fun loadsTheAppUrlFromIris() {
        assertEquals("https://app.example/", launch(null, backend.url))
        assertEquals("https://app.example/", baseUrl())
    }

    @Test
    fun fallsBackToMainUrlWithoutBackend() {
        // Binding port 0 and closing at once leaves a port with nothing listening, so the Iris
        // call throws.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        assertEquals(Constants.MAIN_URL, launch(null, "http://127.0.0.1:$closedPort"))
        assertEquals(Constants.MAIN_URL, baseUrl())
    }

    @Test
    fun opensThePushedUrlAndReportsTheMessageRead() {
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("url", "https://app.example/nyheter/1")
            .putExtra("messageID", "message-7")
        assertEquals("https://app.example/nyheter/1", launch(intent, backend.url))
        // The click is reported on its own IO coroutine, so the test polls for it.
        assertEquals("message-7", waitFor { backend.readMessageIDs.firstOrNull() })
    }
}
