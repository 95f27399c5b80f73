package app.crypto

import android.os.VibrationEffect

/** One-shot and non-repeating waveform vibrations (API 26+). */
object VibrationPatterns {
    fun oneShot(ms: Long): VibrationEffect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE)
    fun waveform(timings: LongArray): VibrationEffect = VibrationEffect.createWaveform(timings, -1)
}
