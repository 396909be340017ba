/*
 * Tests PushMessageService under Robolectric against a local StubBackend. New tokens must register
 * the device once and then update that same device. Each incoming message must post one
 * notification whose tap opens MainActivity with an absolute url and the messageID. The tests read
 * and seed the Constants.SHARED_PREFERENCES_KEY file directly.
 */
package eu.zalvania.lab.ntmwrapp.pushMessages

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.google.firebase.messaging.RemoteMessage

import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.waitFor

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class PushMessageServiceTest {
    private val backend = StubBackend("https://app.example/")
    private val service = Robolectric.buildService(PushMessageService::class.java).create().get()
    private val sharedPref = service.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

    init {
        // The service is built before this runs, but ApiAdapter reads the property on each
        // request, so the calls made in the tests still reach this backend.
        System.setProperty(ApiAdapter.BACKEND_HOST_PROPERTY, backend.url)
    }

    @After
    fun stopBackend() = backend.close()

    @Test
    fun newTokenRegistersTheDeviceThenUpdatesIt() {
        service.onNewToken("first-token")
        // Token handling runs on a background coroutine, so the test polls for the saved
        // identifier.
        val identifier = waitFor { sharedPref.getString("identifier", null) }
        assertEquals(1, sharedPref.getInt("deviceTypeID", 0))
        assertEquals("first-token", backend.devices[identifier]!!["token"].asString)

        service.onNewToken("second-token")
        // The identifier is already set, so only the saved token changing shows the update
        // finished.
        waitFor { sharedPref.getString("token", null)?.takeIf { it == "second-token" } }
        assertEquals(identifier, sharedPref.getString("identifier", null))
        // A single device shows the second token updated the first device instead of registering
        // another.
        assertEquals(1, backend.devices.size)
        assertEquals("second-token", backend.devices[identifier]!!["token"].asString)
    }

    @Test
    fun messageNotificationOpensMainActivityWithAbsoluteUrl() {
        sharedPref.edit().putString("baseUrl", "https://app.example/").commit()
        val notificationManager = service.getSystemService(NotificationManager::class.java)
        val urls = mapOf(
            "nyheter/1" to "https://app.example/nyheter/1",
            "https://other.example/a" to "https://other.example/a",
            null to null
        )
        for ((url, expected) in urls) {
            // Clearing first lets single() check that each message posts exactly one notification.
            notificationManager.cancelAll()
            val data = mutableMapOf("body" to "Rubrik", "messageID" to "message-1")
            url?.let { data["url"] = it }
            service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())

            val notification = shadowOf(notificationManager).allNotifications.single()
            // The data's body is expected as the notification title.
            assertEquals("Rubrik", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            val opened = shadowOf(notification.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            assertEquals(expected, opened.getStringExtra("url"))
            assertEquals("message-1", opened.getStringExtra("messageID"))
        }
    }
}
