/*
 * Builds the effect for a requested type, sharing one EGL base and Android context across all
 * effects. A null result means no effect, so the capturer observer passes frames through
 * unchanged.
 */
package fm.here.webrtc.effects

import android.content.Context
import fm.here.media.segmentation.LiveBackgroundRemoval
import fm.here.webrtc.effects.backgroundremoval.BackgroundRemovalEffect
import fm.here.webrtc.effects.snap.SnapLensEffect
import org.webrtc.EglBase

class CameraEffectFactory(
    private val eglBase: EglBase,
    private val context: Context,
    private val getLiveBackgroundRemoval: (width: Int, height: Int) -> LiveBackgroundRemoval?,
) {

    fun createCameraEffect(type: CameraEffectType): CameraEffect? {
        return when(type) {
            is CameraEffectType.BackgroundRemoval -> {
                val liveBackgroundRemoval = getLiveBackgroundRemoval(type.width, type.height)
                // Background removal depends on a LiveBackgroundRemoval for the requested size.
                // When the supplier returns null, this yields no effect instead of failing.
                if(liveBackgroundRemoval != null) {
                    BackgroundRemovalEffect(eglBase, liveBackgroundRemoval, type.width, type.height)
                } else {
                    null
                }
            }
            is CameraEffectType.ColorMixEffect -> {
                ColorMixEffect(eglBase)
            }
            is CameraEffectType.SnapLens -> {
                SnapLensEffect(context, eglBase, type.snapSurfaceIO)
            }

            CameraEffectType.None -> null
        }
    }
}
