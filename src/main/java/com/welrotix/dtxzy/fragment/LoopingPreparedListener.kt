/*
 * Singleton MediaPlayer prepared-listener that starts playback once preparation finishes and then
 * turns on looping.
 */
package com.welrotix.dtxzy.fragment

import android.media.MediaPlayer

object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer) {
        with(player) {
            start()
            isLooping = true
        }
    }
}
