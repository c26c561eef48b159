// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

import com.belrorix.camerakit.common.Consumer
import java.io.Closeable

interface ImageProcessor : Processor {

    /** Closing the returned handle disconnects [input]. */
    fun connectInput(input: Input): Closeable

    /** Closing the returned handle disconnects [output]. */
    fun connectOutput(output: Output): Closeable

    fun observeRequiredCapabilities(onCapabilitiesRequested: Consumer<Set<Input.Capability>>): Closeable

    interface Input {
        val width: Int
        val height: Int
        val rotationDegrees: Int
        val facingFront: Boolean
        val horizontalFieldOfView: Float
        val verticalFieldOfView: Float

        /** Frame options of a camera source. */
        sealed interface Option {
            object MirrorFramesHorizontally : Option

            sealed class Crop : Option {
                /** The largest centred region of the aspect ratio [aspectWidth]:[aspectHeight]. */
                data class Center(val aspectWidth: Int, val aspectHeight: Int) : Crop()
            }
        }

        /** A capability (e.g. a sensor) that an applied effect asks of the input. */
        interface Capability
    }

    interface Output {
        val purpose: Purpose
        val rotationDegrees: Int

        enum class Purpose { PREVIEW, RECORDING }
    }
}
