/*
 * Calls the real ApiAdapter client against a local StubBackend, checking device registration,
 * login and logout, and the answer for an unknown device.
 */
package eu.zalvania.lab.ntmwrapp.device.apiCalls

import com.google.gson.JsonObject

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import stubs.StubBackend

class ApiAdapterTest {
    private val backend = StubBackend("https://app.example/")
    /**
     * apiClient is one shared object; each new backend port still takes effect because the
     * interceptor reads the host property per request.
     */
    private val client = ApiAdapter.apiClient

    init {
        // JUnit makes a new instance per test, so each test points the client at its own backend.
        System.setProperty(ApiAdapter.BACKEND_HOST_PROPERTY, backend.url)
    }

    @After
    fun stopBackend() = backend.close()

    @Test
    fun deviceIsAddedLogsInAndOut() = runBlocking {
        val body = JsonObject().apply {
            addProperty("token", "fcm-token")
            addProperty("clientName", "www.newspaper.example")
            addProperty("deviceTypeID", 1)
        }
        val device = client.addNewDevice(body).body()!!
        assertEquals("fcm-token", device.token)
        val identifier = device.identifier!!

        // The bearer string travels as the Authorization header, which the backend records on the
        // device.
        assertTrue(client.updateUserLoginStatus("Bearer user-token", identifier, JsonObject())!!.isSuccessful)
        assertEquals("Bearer user-token", backend.devices[identifier]!!["authorization"].asString)
        assertTrue(backend.devices[identifier]!!["loggedIn"].asBoolean)

        assertTrue(client.updateUserLogoutStatus(identifier, JsonObject())!!.isSuccessful)
        assertFalse(backend.devices[identifier]!!["loggedIn"].asBoolean)
    }

    @Test
    fun unknownIdentifierIsUnsuccessful() = runBlocking {
        val response = client.updateDeviceToken("no-such-device", JsonObject())!!
        // A 404 still gives a Response with isSuccessful false rather than an exception.
        assertEquals(404, response.code())
    }
}
