package vikas.guru.web2app.feature.advanced

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Utility for Picture-in-Picture mode.
 */
object PipHelper {

    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var videoUrl: String? = null
    private var currentPosition: Long = 0

    /**
     * PictureInPictureParams and enterPictureInPictureMode(params) both require API 26.
     */
    fun isPipSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Records the video URL and enters PiP mode with a 16:9 aspect ratio.
     * Must be called from an Activity that supports PiP.
     */
    fun startPip(
        activity: Activity,
        videoUrl: String,
        playerView: PlayerView? = null
    ) {
        if (!isPipSupported()) return

        // The URL is stored before entering PiP, so it is kept even when entering fails.
        PipHelper.videoUrl = videoUrl

        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        try {
            // This throws IllegalStateException when the activity does not allow PiP. The
            // exception is swallowed, so the caller gets no signal.
            activity.enterPictureInPictureMode(params)
        } catch (e: Exception) {
            // PiP not supported in this state
        }
    }

    /**
     * Called when the activity enters PiP mode.
     * Clears the system UI visibility flags.
     */
    fun handlePipEntered(activity: Activity) {
        // Clears every visibility flag, showing the system bars again.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Called when the activity exits PiP mode.
     * Clears the system UI visibility flags.
     */
    fun handlePipExited(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Releases PiP state.
     */
    fun release() {
        videoUrl = null
    }
}
