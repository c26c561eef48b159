// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

import android.graphics.SurfaceTexture
import android.view.Surface

object ImageProcessors {

    @JvmStatic
    fun outputFrom(surface: Surface, purpose: ImageProcessor.Output.Purpose, rotationDegrees: Int): ImageProcessor.Output =
        SurfaceOutput(surface, purpose, rotationDegrees)

    @JvmStatic
    fun outputFrom(
        surfaceTexture: SurfaceTexture,
        purpose: ImageProcessor.Output.Purpose,
        rotationDegrees: Int,
    ): ImageProcessor.Output = SurfaceOutput(Surface(surfaceTexture), purpose, rotationDegrees)

    @JvmStatic
    fun inputFrom(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int,
        rotationDegrees: Int,
        facingFront: Boolean,
        horizontalFieldOfView: Float,
        verticalFieldOfView: Float,
    ): ImageProcessor.Input = SurfaceTextureInput(
        surfaceTexture, width, height, rotationDegrees, facingFront, horizontalFieldOfView, verticalFieldOfView,
    )

    private data class SurfaceOutput(
        val surface: Surface,
        override val purpose: ImageProcessor.Output.Purpose,
        override val rotationDegrees: Int,
    ) : ImageProcessor.Output

    private data class SurfaceTextureInput(
        val surfaceTexture: SurfaceTexture,
        override val width: Int,
        override val height: Int,
        override val rotationDegrees: Int,
        override val facingFront: Boolean,
        override val horizontalFieldOfView: Float,
        override val verticalFieldOfView: Float,
    ) : ImageProcessor.Input
}
