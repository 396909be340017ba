/*
 * Drives a media session and its notification controls but plays no sound itself: it keeps a
 * MediaSessionCompat's playback state and metadata in step with commands. Commands arrive as start
 * intents whose upper-cased action picks a handler, with an optional "audio" JSON extra that
 * replaces the track metadata first. Notification buttons send start intents back to this service,
 * and media-session callbacks call the same handlers. Each handler republishes state through
 * updatePlaybackState, and play, pause, resume and stop also rebuild the notification. The
 * pending-intent helpers broadcast the action and position as soon as they are called, and several
 * handlers call them only to send that broadcast.
 */
package eu.zalvania.lab.ntmwrapp.audioPlayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationCompat

import eu.zalvania.lab.ntmwrapp.R
import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.app.Constants.NOTIFICATION_ID

import java.util.Locale

import org.json.JSONObject

class AudioPlayerService : Service() {
    /**
     * createNotificationChannel and buildNotification share this id; on API 26 and later a
     * notification is shown only under a channel that has been created with this id.
     */
    private val channelId = "audio_player_channel"
    /**
     * Set in initMediaSession during onCreate, and every handler reads it, so onCreate must have
     * run before any command is handled.
     */
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * The session starts with this default metadata, a duration of 200000 ms (200 s). An "audio"
     * extra replaces the session's metadata but does not change this field.
     */
    private var currentTrack = Track("Your Track Title", "Your Artist Name", 200000)

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before any notification is posted, and the session has to exist
        // before onStartCommand runs a handler.
        createNotificationChannel()
        initMediaSession()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Upper-casing lets "pause", "Pause" and "PAUSE" all select the same branch; a missing
        // intent or action gives null, which matches no branch.
        val action = intent?.action?.uppercase(Locale.getDefault())
        val audioString: String? = intent?.getStringExtra("audio")


        // Metadata is applied before the action runs, so a PLAY that carries new audio already has
        // the new duration when fast forward clamps against it.
        audioString?.let {
            updateMediaSessionMetaData(it)
        }

        // Unknown actions fall through without effect. A SEEK action implies a non-null intent,
        // and its POSITION is read as an Int defaulting to 0.
        when (action) {
            "PLAY" -> playAudio()
            "PAUSE" -> pauseAudio()
            "RESUME" -> resumeAudio()
            "STOP" -> stopAudio()
            "REWIND" -> rewindAudio()
            "FAST_FORWARD" -> fastForwardAudio()
            "SEEK" -> seekAudioTo(intent!!.getIntExtra("POSITION", 0).toLong())
            "TERMINATE" -> terminatePlayer()
        }
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    /**
     * Flips the two toggle names: a button labelled "RESUME" is shown while playing, so tapping it
     * must send PAUSE. For example, getPendingIntent("RESUME", 1) returns an intent that sends
     * PAUSE. The in-app broadcast still carries the unflipped name and fires at call time, not on
     * tap.
     */
    private fun getPendingIntent(action: String, value: Long? = null): PendingIntent {
        val intent = Intent(this, AudioPlayerService::class.java)
        if (action == "RESUME") {
            intent.action = "PAUSE"
        } else if (action == "PAUSE") {
            intent.action = "RESUME"
        } else {
            intent.action = action
        }
        // POSITION is stored as a nullable Long, and it is null when the caller passes no value.
        intent.putExtra("POSITION", value)
        val updatedActionIntent = Intent("AudioPlayerService.BUTTON_CLICK") // Use a custom action name
        updatedActionIntent.putExtra("ACTION", action)
        updatedActionIntent.putExtra("POSITION", value)
        // Limiting the broadcast to this app's package keeps it within the app.
        updatedActionIntent.setPackage(packageName)
        this.sendBroadcast(updatedActionIntent)
        // All these PendingIntents use request code 0, so they differ only by action, and extras
        // do not count in that match. While one exists for an action, a later call with a new
        // value gets it back with its original extras.
        return PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Unlike getPendingIntent, this helper keeps the action unchanged and broadcasts under its own
     * action name.
     */
    private fun getPendingIntentFastForward(action: String, value: Long? = null): PendingIntent {
            val intent = Intent(this, AudioPlayerService::class.java)
            intent.action = action

        intent.putExtra("POSITION", value)

            val updatedActionIntent = Intent("AudioPlayerService.BUTTON_CLICK_FAST_FORWARD") // Use a custom action name
            updatedActionIntent.putExtra("ACTION", action)
            updatedActionIntent.putExtra("POSITION", value)
            this.sendBroadcast(updatedActionIntent)

            return PendingIntent.getService(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
    }

    /**
     * Works like the fast-forward helper but broadcasts under its own rewind action name.
     */
    private fun getPendingIntentRewind(action: String, value: Long? = null): PendingIntent {
        val intent = Intent(this, AudioPlayerService::class.java)
        intent.action = action
        intent.putExtra("POSITION", value)
        val updatedActionIntent = Intent("AudioPlayerService.BUTTON_CLICK_REWIND") // Use a custom action name
        updatedActionIntent.putExtra("ACTION", action)
        updatedActionIntent.putExtra("POSITION", value)
        this.sendBroadcast(updatedActionIntent)

        return PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Built again on every state change, because the middle button's icon, label and target depend
     * on isPlaying.
     */
    private fun buildNotification(isPlaying: Boolean): Notification {
        val openAppIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        // While playing, the button shows the pause icon labelled "Resume", and its intent sends
        // PAUSE. When paused, it shows the play icon labelled "Pause", and its intent sends
        // RESUME.
        val pauseResumeAction = if (isPlaying) {
            NotificationCompat.Action.Builder(
                R.drawable.ic_pause, "Resume",
                getPendingIntent("RESUME", 1)
            ).build()
        } else {
            NotificationCompat.Action.Builder(
                R.drawable.ic_play, "Pause",
                getPendingIntent("PAUSE", 1)
            ).build()
        }


        // Building the rewind and fast-forward actions sends their broadcasts again on every
        // notification rebuild.
        val rewindAction = NotificationCompat.Action.Builder(
            R.drawable.ic_skip_back, "Rewind",
            getPendingIntentRewind("REWIND", 0)
        ).build()

        val fastForwardAction = NotificationCompat.Action.Builder(
            R.drawable.ic_skip_forward, "Fast Forward",
            getPendingIntentFastForward("FAST_FORWARD", 2)
        ).build()

        // The compact-view indices 0, 1 and 2 follow the addAction order: rewind, pause/resume,
        // then fast forward.
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("Playing Audio")
            .setContentText("Control your audio")
            .setSmallIcon(R.drawable.inv_logo)
            .setContentIntent(openAppIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setSilent(true)
            .addAction(rewindAction)  // Rewind action
            .addAction(pauseResumeAction)
            .addAction(fastForwardAction)  // Fast Forward action
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2) // Show all three buttons in compact view
            )
            .build()
    }

    /**
     * Only PLAY promotes the service to the foreground; every other update reposts under the same
     * id and replaces the existing notification.
     */
    private fun showOrUpdateNotification(isPlaying: Boolean, promoteToForeground: Boolean) {
        val notification = buildNotification(isPlaying)
        val notificationManager = getSystemService(NotificationManager::class.java)

        if (promoteToForeground) {
            startForeground(NOTIFICATION_ID, notification)
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun showNotification() = showOrUpdateNotification(true, true)

    private fun updateNotification(isPlaying: Boolean) =
        showOrUpdateNotification(isPlaying, false)

    private fun playAudio() {
        // PLAY always restarts the position at 0 and does not keep the previous position.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 0)
        showNotification()
    }

    private fun pauseAudio() {
        // Pausing keeps the position taken from the session's current playback state and changes
        // only the state.
        updatePlaybackState(
            PlaybackStateCompat.STATE_PAUSED,
            mediaSession.controller.playbackState.getCurrentPosition(0)
        )
        updateNotification(false)
    }

    private fun resumeAudio() {
        updatePlaybackState(
            PlaybackStateCompat.STATE_PLAYING,
            mediaSession.controller.playbackState.getCurrentPosition(0)
        )
        updateNotification(true)
    }

    private fun stopAudio() {
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED, 0)
        updateNotification(false)
        // The returned PendingIntent is discarded; the call is made only to broadcast STOP.
        getPendingIntent("STOP")
    }

    private fun seekAudioTo(position: Long) {
        val currentPlaybackState = mediaSession.controller.playbackState
        // The state is kept as it is and only the position is replaced.
        updatePlaybackState(currentPlaybackState.state, position)
    }

    private fun fastForwardAudio() {
        // Get the current playback state
        val currentPlaybackState = mediaSession.controller.playbackState
        val currentState = currentPlaybackState.state
        val currentPosition = currentPlaybackState.position
        // Duration is in milliseconds, either the 200000 default or the JSON seconds multiplied by
        // 1000.
        val currentDuration = mediaSession.controller.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

        // Calculate the new position (e.g., 10 seconds ahead)
        var newPosition = currentPosition + 10000 // 10 seconds

        // Ensure the new position does not exceed the duration
        if (newPosition > currentDuration) {
            // Seek to the end of the current track
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, currentDuration)
            // PLAYING is published first and then the state read before the seek, so the final
            // state is unchanged and only the position moves.
            updatePlaybackState(currentState, currentDuration)
            // Called only to broadcast SEEK with the new position; the returned PendingIntent is
            // not used.
            getPendingIntent("SEEK", currentDuration)
        } else {
            // Update the playback state with the new position
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, newPosition)
            updatePlaybackState(currentState, newPosition)
            getPendingIntent("SEEK", newPosition)
        }
    }
    private fun terminatePlayer() {
        // The session is released first, then the notification is removed and the service stops.
        mediaSession.release()
        stopForeground(true) // Removes the notification
        stopSelf()
    }
    private fun rewindAudio() {
        // Get the current playback state
        val currentPlaybackState = mediaSession.controller.playbackState
        val currentState = currentPlaybackState.state
        val currentPosition = currentPlaybackState.position

        // Calculate the new position (e.g., 10 seconds back)
        var newPosition = currentPosition - 10000 // 10 seconds

        // Ensure the new position is not negative
        if (newPosition < 0) {
            // Seek to the start of the current track
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 0)
            updatePlaybackState(currentState, 0)
            getPendingIntent("SEEK", 0)
        } else {
            // Update the playback state with the new position
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, newPosition)
            updatePlaybackState(currentState, newPosition)
            getPendingIntent("SEEK", newPosition)
        }
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; on older versions the builder's PRIORITY_HIGH applies
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, "Audio Player Channel", NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Channel for audio player notifications"
                    setSound(null, null)  // Disable sound for notifications
                }

            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(this, "AudioPlayerService").apply {
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    super.onPlay()
                    // Below API 33 a session play command does nothing beyond the superclass call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        resumeAudio()
                    }
                }

                override fun onSeekTo(pos: Long) {
                    super.onSeekTo(pos)
                    seekAudioTo(pos)
                    // After seeking, the new position is broadcast to in-app listeners.
                    getPendingIntent("SEEK", pos)
                }

                override fun onPause() {
                    super.onPause()
                    pauseAudio()
                }
                // These names match the custom actions added to the playback state, so the system
                // media controls deliver them here.
                override fun onCustomAction(action: String, extras: Bundle?) {
                    when (action) {
                        "REWIND" -> {
                            Log.d("AUDIO_SERVICE", "REWIND")
                            rewindAudio()
                        }
                        "FAST_FORWARD" -> {
                            Log.d("AUDIO_SERVICE", "FAST_FORWARD")
                            fastForwardAudio()
                        }
                    }
                }
            })

            // No setState call is made here, so the builder's default state and position apply
            // until the first handler runs.
            val playbackState = PlaybackStateCompat.Builder()
                .addCustomAction(
                    PlaybackStateCompat.CustomAction.Builder(
                        "REWIND", "REWIND", R.drawable.ic_skip_back
                    ).build()
                )
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SEEK_TO or
                            PlaybackStateCompat.ACTION_PLAY_PAUSE
                )
                .addCustomAction(
                    PlaybackStateCompat.CustomAction.Builder(
                        "FAST_FORWARD", "FAST_FORWARD", R.drawable.ic_skip_forward
                    ).build()
                )
                .build()

            setPlaybackState(playbackState)

            val metadata = MediaMetadataCompat.Builder().apply {
                putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.title)
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.artist)
                putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "")
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.duration)
            }.build()

            setMetadata(metadata)
            // The session is made active so that media buttons and transport controls reach the
            // callback.
            isActive = true
        }
    }

    private fun updateMediaSessionMetaData(audioString: String) {
        // getString and getLong throw JSONException when a key is missing or invalid, and that
        // error leaves onStartCommand.
        val audio = JSONObject(audioString)
        val title = audio.getString("title")
        val artist = audio.getString("artist")
        // Converts seconds to milliseconds, so for example 180 becomes 180000.
        val duration = audio.getLong("duration") * 1000

        val metadata = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "")
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
        }.build()

        mediaSession.setMetadata(metadata)
    }

    private fun updatePlaybackState(state: Int, position: Long) {
        // A fresh state is built on each call, with the same action set and both custom actions,
        // so none of them drop out when the state or position changes; the playback speed is fixed
        // at 1.
        val playbackState = PlaybackStateCompat.Builder()
            .addCustomAction(
                PlaybackStateCompat.CustomAction.Builder(
                    "REWIND",
                    "REWIND",
                    R.drawable.ic_skip_back
                ) .build()
            )
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
            .addCustomAction(
                PlaybackStateCompat.CustomAction.Builder(
                    "FAST_FORWARD",
                    "FAST_FORWARD",
                    R.drawable.ic_skip_forward
                ) .build()
            )
            .setState(state, position, 1f).build()
        mediaSession.setPlaybackState(playbackState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is released and the foreground notification is removed when the system
        // destroys the service.
        mediaSession.release()
        stopForeground(true)
        stopSelf()
    }

    /**
     * This class is used only for the default metadata in currentTrack.
     */
    data class Track(var title: String, var artist: String, var duration: Long)
}
