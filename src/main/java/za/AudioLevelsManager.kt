/*
 * Sets and checks the music-stream volume from the injected phone settings, and plays a shutter
 * sound. Each public method does nothing, or returns false, when the context, audio manager or
 * settings are null. setVolume first applies the settings' initial index and then tries two extra
 * device tweaks. A failed tweak is only logged or sent as a breadcrumb, so the volume already set
 * stays in place.
 */
package za

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.provider.Settings

import com.rennezo.libcable.phonematching.PhoneSettings
import com.privorix.agent.R

import timber.log.Timber

import za.veldaro.ErrorReporter

class AudioLevelsManager(
    private val context: Context?,
    private val errorReporter: ErrorReporter,
    private val phoneSettings: PhoneSettings?
) {

    /**
     * Null when context is null or the service is not an AudioManager; every audio call below is
     * then skipped.
     */
    private val audioManager: AudioManager? =
        context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    fun setVolume() {
        phoneSettings?.run {
            audioManager?.run {
                // FLAG_REMOVE_SOUND_AND_VIBRATE stops any ringer sound or vibration that is
                // pending, rather than announcing the change.
                setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    initialVolumeIndex,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                )

                try {
                    setParameters("SetMusicPlusStatus=0;noise_suppression=off")
                } catch (e: Exception) {
                    Timber.e(e)
                }

                // A failure here only leaves a breadcrumb warning, so setVolume never throws from
                // this step.
                try {
                    Settings.System.putInt(context?.contentResolver, "diracswtest", 0)
                } catch (e: Exception) {
                    errorReporter.breadcrumbWarning(
                        mapOf(
                            AudioLevelsManager::class.java.simpleName to "dirac setting failed"
                        )
                    )
                }
            }
        }
    }

    fun playShutterSound() {
        audioManager?.run {
            // Plays only in normal ringer mode, so silent and vibrate modes stay quiet.
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                playCustomShutterSound()
            }
        }
    }

    private fun playCustomShutterSound() {
        val mediaPlayer = MediaPlayer.create(
            context,
            R.raw.shutter_sound,
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build(),
            AudioManager.AUDIO_SESSION_ID_GENERATE
        )
        // Nothing else keeps a reference to the player, so it releases itself once playback ends.
        mediaPlayer.setOnCompletionListener { mp ->
            mp.release()
        }
        mediaPlayer.start()
    }

    /**
     * Volume counts as low only when it is below both the stereo and the traditional index: with
     * indices 7 and 9, a current index of 5 gives true and 8 gives false. Without a manager the
     * index falls back to AudioManager.ERROR (-1).
     */
    fun isVolumeLow(): Boolean {
        val manager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val currentIndex = manager?.getStreamVolume(AudioManager.STREAM_MUSIC)
            ?: AudioManager.ERROR
        return phoneSettings != null &&
            currentIndex < phoneSettings.stereoVolumeIndex &&
            currentIndex < phoneSettings.traditionalVolumeIndex
    }
}
