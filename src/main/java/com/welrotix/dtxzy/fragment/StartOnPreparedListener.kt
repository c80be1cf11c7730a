/*
 * Singleton prepared-listener that starts playback once ready; the safe call skips a null player.
 */
package com.welrotix.dtxzy.fragment

import android.media.MediaPlayer

object StartOnPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer?) {
        player?.start()
    }
}
