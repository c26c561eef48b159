/*
 * Selects which camera effect to build. Background removal carries its processing size, 256 by 256
 * by default.
 */
package fm.here.webrtc.effects

import fm.here.media.snap.SnapSurfaceIO

sealed interface CameraEffectType {
    data class BackgroundRemoval(val width: Int = 256, val height: Int = 256): CameraEffectType
    data object ColorMixEffect: CameraEffectType
    data object None: CameraEffectType
    data class SnapLens(val snapSurfaceIO: SnapSurfaceIO): CameraEffectType
}
