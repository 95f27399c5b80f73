package app.crypto

import android.os.VibrationEffect

/** The predefined haptic effects (API 29+), mapped as WebAppBridge.haptic maps them. */
object VibrationEffects {
    fun success(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)
    fun heavy(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
    fun medium(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
    fun click(): VibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
}
