package app.crypto

/**
 * Called right before the channel is created. A channel needs nothing prepared beforehand (the
 * sound is a resource URI and NotificationManager is already at hand), so there is no work here.
 */
object ChannelWarmup {
    fun warmUp() = Unit
}
