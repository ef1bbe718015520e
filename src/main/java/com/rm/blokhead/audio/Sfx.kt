/*
 * Loads six clips into one SoundPool when it is built and plays each by its sample id, unless
 * muted; release frees the pool.
 */
package com.rm.blokhead.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.rm.blokhead.R

/** The game's sound effects, played from one SoundPool unless muted. */
class Sfx(context: Context) {
    /**
     * At most four sounds play at once, and the game usage attribute marks them as game audio.
     */
    val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    /**
     * load returns a sample id at once while the clip loads in the background, so a play made
     * before loading ends may stay silent.
     */
    private val menu = soundPool.load(context, R.raw.sfx_menu, 1)
    private val move = soundPool.load(context, R.raw.sfx_move, 1)
    private val rotate = soundPool.load(context, R.raw.sfx_rotate, 1)
    private val lock = soundPool.load(context, R.raw.sfx_lock, 1)
    private val clear = soundPool.load(context, R.raw.sfx_clear, 1)
    private val gameOver = soundPool.load(context, R.raw.sfx_gameover, 1)
    private var muted = false

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun playMenu() = play(menu)
    fun playMove() = play(move)
    fun playRotate() = play(rotate)
    fun playLock() = play(lock)
    fun playClear() = play(clear)
    fun playGameOver() = play(gameOver)

    fun release() = soundPool.release()

    /**
     * The play arguments mean full left and right volume, priority 1, no loop and normal rate.
     * Muting only skips new plays; it does not stop a sound already playing.
     */
    private fun play(sound: Int) {
        if (!muted) soundPool.play(sound, 1f, 1f, 1, 0, 1f)
    }
}
