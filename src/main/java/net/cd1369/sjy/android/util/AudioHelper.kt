/*
 * Requests transient audio focus for music playback and logs focus changes.
 */
package net.cd1369.sjy.android.util

import android.content.Context
import android.media.AudioManager

object AudioHelper {

    private var audioManager: AudioManager? = null

    private val mListener = AudioManager.OnAudioFocusChangeListener {
        ("音频管理>" + it).logE()
    }

    fun init(context: Context) {
        // The manager is taken from the first context passed in and reused after that.
        if (audioManager == null)
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager!!.requestAudioFocus(
            mListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        // A granted request is abandoned right away, so focus is held only briefly. A refused
        // request releases nothing.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager?.abandonAudioFocus(mListener)
        }
    }
}
