/*
 * Drives AudioPlayerService under Robolectric through start intents and through its session's
 * callback binder. It then reads back the playback state, metadata, notification and broadcasts
 * the service produces. Private fields of the service and of the support and framework session
 * classes are reached by reflection. This lets the tests do the system's part of carrying metadata
 * and transport calls between session and controller. Positions are in milliseconds and move in
 * steps of 10000 within the track's duration.
 */
package eu.zalvania.lab.ntmwrapp.audioPlayer

import android.app.NotificationManager
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISessionCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import eu.zalvania.lab.ntmwrapp.app.Constants.NOTIFICATION_ID

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioPlayerServiceTest {
    /**
     * create() only runs onCreate; each command then passes an intent to onStartCommand with flags
     * 0 and start id 1.
     */
    private val serviceController = Robolectric.buildService(AudioPlayerService::class.java).create()
    private val service = serviceController.get()
    private val notificationManager = service.getSystemService(NotificationManager::class.java)
    private val session = AudioPlayerService::class.java.getDeclaredField("mediaSession")
        .apply { isAccessible = true }.get(service) as MediaSessionCompat
    /**
     * duration is in seconds; it shows up as 180000 ms in the metadata and bounds fast forward.
     */
    private val track = """{"title": "Toppnyheter", "artist": "Nyhetsredaktionen", "duration": 180}"""

    private fun command(action: String, audio: String? = null, position: Int? = null) {
        val intent = Intent(service, AudioPlayerService::class.java).setAction(action)
        audio?.let { intent.putExtra("audio", it) }
        position?.let { intent.putExtra("POSITION", it) }
        // Metadata is relayed after every command, so the controller's copy follows what the
        // session last published.
        serviceController.withIntent(intent).startCommand(0, 1)
        relayMetadata()
    }

    /** Does the system's part: hands what the session published to its controller. */
    private fun relayMetadata() {
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        // Field.get fails unless the session's implementation is the API 21 class named here.
        val metadata = Class.forName("android.support.v4.media.session.MediaSessionCompat\$MediaSessionImplApi21")
            .getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat
        // session.controller.metadata is expected to reflect what is set on this shadow.
        shadowOf(session.controller.mediaController as MediaController).setMetadata(metadata.mediaMetadata as MediaMetadata)
    }

    private fun assertState(state: Int, position: Long) {
        // Idling first lets updates posted to the main looper land before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        val playbackState = session.controller.playbackState
        assertEquals(state, playbackState.state)
        assertEquals(position, playbackState.position)
    }

    /**
     * Index 1 is the middle of the Rewind, play-or-pause and Fast Forward actions.
     */
    private fun middleAction() = shadowOf(notificationManager).getNotification(NOTIFICATION_ID).actions[1]

    @Test
    fun playShowsTheMediaNotificationAndTrack() {
        // The lower-case action is expected to start playback as PLAY does in the other tests.
        command("play", track)
        assertEquals(NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertTrue(session.isActive)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(listOf("Rewind", "Resume", "Fast Forward"), notification.actions.map { it.title.toString() })
        // While playing, the middle action is titled Resume and sends PAUSE; the paused case below
        // has the reverse.
        assertEquals("PAUSE", shadowOf(notification.actions[1].actionIntent).savedIntent.action)
        val metadata = session.controller.metadata
        assertEquals("Toppnyheter", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals("Nyhetsredaktionen", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        assertEquals(180000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        assertState(PlaybackStateCompat.STATE_PLAYING, 0)
    }

    @Test
    fun commandsMoveTheStateAndPosition() {
        command("PLAY", track)
        command("SEEK", position = 60000)
        command("PAUSE")
        assertState(PlaybackStateCompat.STATE_PAUSED, 60000)
        assertEquals("Pause", middleAction().title.toString())
        assertEquals("RESUME", shadowOf(middleAction().actionIntent).savedIntent.action)
        command("RESUME")
        assertState(PlaybackStateCompat.STATE_PLAYING, 60000)
        assertEquals("Resume", middleAction().title.toString())
        command("FAST_FORWARD")
        // FAST_FORWARD adds 10000: 60000 becomes 70000.
        assertState(PlaybackStateCompat.STATE_PLAYING, 70000)
        command("SEEK", position = 175000)
        command("FAST_FORWARD")
        // 175000 plus 10000 would pass the 180000 duration, so the position stops there.
        assertState(PlaybackStateCompat.STATE_PLAYING, 180000)
        command("REWIND")
        // REWIND takes 10000 off: 180000 becomes 170000.
        assertState(PlaybackStateCompat.STATE_PLAYING, 170000)
        command("SEEK", position = 4000)
        command("REWIND")
        // 4000 minus 10000 would be negative, so the position stops at 0.
        assertState(PlaybackStateCompat.STATE_PLAYING, 0)
        command("STOP")
        // STOP resets the position to 0 along with the state.
        assertState(PlaybackStateCompat.STATE_STOPPED, 0)
        command("TERMINATE")
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun sessionControlsMakeTheSameChanges() {
        command("PLAY", track)
        // The system's part: a controller's transport controls reach the session through this binder.
        val controls = MediaSession::class.java.getDeclaredField("mCbStub")
            .apply { isAccessible = true }.get(session.mediaSession) as ISessionCallback
        val controllerPackage = "com.android.systemui"
        // onSeekTo takes milliseconds, the same unit as the SEEK extra, so 90000 shows unchanged.
        controls.onSeekTo(controllerPackage, 0, 0, 90000)
        assertState(PlaybackStateCompat.STATE_PLAYING, 90000)
        controls.onPause(controllerPackage, 0, 0)
        assertState(PlaybackStateCompat.STATE_PAUSED, 90000)
        controls.onPlay(controllerPackage, 0, 0)
        assertState(PlaybackStateCompat.STATE_PLAYING, 90000)
        // The skips arrive as custom actions named like the intent actions and move by the same
        // 10000.
        controls.onCustomAction(controllerPackage, 0, 0, "FAST_FORWARD", null)
        assertState(PlaybackStateCompat.STATE_PLAYING, 100000)
        controls.onCustomAction(controllerPackage, 0, 0, "REWIND", null)
        assertState(PlaybackStateCompat.STATE_PLAYING, 90000)
    }

    @Test
    fun buttonClickBroadcastsCarryActionAndPosition() {
        command("PLAY", track)
        command("FAST_FORWARD")
        val clicks = shadowOf(service.application).broadcastIntents.filter { it.action == "AudioPlayerService.BUTTON_CLICK" }
        assertEquals("RESUME", clicks.first().getStringExtra("ACTION"))
        // The broadcast POSITION is a Long, unlike the Int command extra.
        assertEquals(1L, clicks.first().extras!!.get("POSITION"))
        assertEquals("SEEK", clicks.last().getStringExtra("ACTION"))
        // Fast forward from 0 is broadcast as a SEEK to 10000.
        assertEquals(10000L, clicks.last().extras!!.get("POSITION"))
        // The click broadcast is limited to the app's own package.
        assertEquals(service.packageName, clicks.last().`package`)
    }

    @Test
    fun malformedAudioExtraThrows() {
        val intent = Intent(service, AudioPlayerService::class.java).setAction("PLAY")
            .putExtra("audio", """{"title": "Toppnyheter"""")
        // The audio JSON is cut off before its closing brace; onStartCommand is expected to let
        // the parse error propagate.
        assertThrows(JSONException::class.java) { service.onStartCommand(intent, 0, 1) }
    }
}
