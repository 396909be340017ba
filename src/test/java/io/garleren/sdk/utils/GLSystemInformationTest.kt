/*
 * Tests GLSystemInformation under Robolectric by shaping Build values, network state, granted
 * permissions, secure settings and GLSharedPreferences, then reading its static results. The
 * static IP-only switch is reset after each test. initSettings is joined on the threads it starts
 * before its results are read.
 */
package io.garleren.sdk.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class GLSystemInformationTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun allowLocation() = GLSystemInformation.setHasForcedIpOnly(false)

    @Test
    fun deviceNameNamesTheManufacturerOnce() {
        // The manufacturer is prefixed unless the model already starts with it, with its first
        // letter upper-cased: samsung and SM-G960F give Samsung SM-G960F, while Google Pixel 8
        // stays as it is.
        val names = listOf(
            Triple("Google", "Google Pixel 8", "Google Pixel 8"),
            Triple("HMD", "Nokia G21", "HMD Nokia G21"),
            Triple("samsung", "SM-G960F", "Samsung SM-G960F")
        )
        for ((manufacturer, model, expected) in names) {
            ShadowBuild.setManufacturer(manufacturer)
            ShadowBuild.setModel(model)
            assertEquals(expected, GLSystemInformation.getDeviceName())
        }
    }

    /**
     * Arguments are detailed state, type, subtype 0, available true and state, with both states
     * matching connected.
     */
    private fun network(type: Int, connected: Boolean) = ShadowNetworkInfo.newInstance(
        if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
        type, 0, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
    )

    @Test
    fun connectionTypeIsWifiThenMobileThenNone() {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true))
        // Wi-Fi is checked before mobile: both connected give 1, only mobile gives 2, neither
        // gives 0.
        assertEquals(1, GLSystemInformation.getConnectionType(context))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false))
        assertEquals(2, GLSystemInformation.getConnectionType(context))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false))
        assertEquals(0, GLSystemInformation.getConnectionType(context))

        val packageInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        // Without ACCESS_NETWORK_STATE in the requested permissions the result is -1, whatever the
        // networks are.
        packageInfo.requestedPermissions = packageInfo.requestedPermissions
            .filter { it != Manifest.permission.ACCESS_NETWORK_STATE }.toTypedArray()
        assertEquals(-1, GLSystemInformation.getConnectionType(context))
    }

    @Test
    fun locationPermissionIsFineOrCoarseUnlessIpOnly() {
        val app = shadowOf(context)
        // Neither location permission is granted at the start.
        assertFalse(GLSystemInformation.hasLocationPermission(context))
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(GLSystemInformation.hasLocationPermission(context))
        app.denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(GLSystemInformation.hasLocationPermission(context))
        // The forced IP-only switch overrides a granted fine permission.
        GLSystemInformation.setHasForcedIpOnly(true)
        assertFalse(GLSystemInformation.hasLocationPermission(context))
    }

    /** Runs initSettings and waits for the thread it starts. */
    private fun initSettings(trackId: String?) {
        // Only threads that appear after this snapshot are joined, each for up to 10 s.
        val before = Thread.getAllStackTraces().keys
        GLSystemInformation.initSettings(context, trackId, true, true, true)
        (Thread.getAllStackTraces().keys - before).forEach { it.join(10000) }
    }

    @Test
    fun initSettingsKeepsTheSuppliedOrStoredId() {
        // High-accuracy mode plus the fine permission is expected to make locationEnabled true.
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A supplied trackId becomes advertId; with nothing saved, advertIdEnabled is false.
        initSettings("track-1")
        assertEquals("track-1", GLSystemInformation.advertId)
        assertFalse(GLSystemInformation.advertIdEnabled)
        assertTrue(GLSystemInformation.locationEnabled)

        // Without a trackId the saved ID and flag are used instead.
        GLSharedPreferences.saveAdvertId(context, "stored-id")
        GLSharedPreferences.saveAdvertIdEnabled(context, true)
        // Location mode off makes locationEnabled false although the fine permission is still
        // granted.
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        initSettings(null)
        assertEquals("stored-id", GLSystemInformation.advertId)
        assertTrue(GLSystemInformation.advertIdEnabled)
        assertFalse(GLSystemInformation.locationEnabled)
    }
}
