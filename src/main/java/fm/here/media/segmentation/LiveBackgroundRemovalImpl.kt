/*
 * Runs frames through an on-device selfie segmentation model in MediaPipe live-stream mode and
 * hands the resulting category mask to a listener. processFrame creates the segmenter on first use
 * and submits each frame asynchronously, and MediaPipe later calls onImageProcessed, which
 * forwards the mask bytes. release closes the segmenter, and a later processFrame builds a fresh
 * one from the same options.
 */
package fm.here.media.segmentation

import android.content.Context

import com.google.mediapipe.framework.MediaPipeException
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.framework.image.ByteBufferImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult

import java.nio.ByteBuffer

import kotlin.jvm.optionals.getOrNull

import timber.log.Timber

class LiveBackgroundRemovalImpl(
    private val context: Context,
    private val width: Int,
    private val height: Int,
) : LiveBackgroundRemoval {
    /**
     * Null until the first processFrame, and null again after release.
     */
    private var imageSegmenter: ImageSegmenter? = null

    /**
     * In live-stream mode results arrive only through the result listener, never as return values,
     * and only the category mask is requested.
     */
    private val options = ImageSegmenter.ImageSegmenterOptions.builder()
        .setBaseOptions(
            BaseOptions.builder()
                .setModelAssetPath("selfie_segmenter.tflite")
                .build()
        )
        .setRunningMode(RunningMode.LIVE_STREAM)
        .setOutputCategoryMask(true)
        .setOutputConfidenceMasks(false)
        .setResultListener(::onImageProcessed)
        .setErrorListener { exception ->
            log.e(exception)
        }
        .build()

    /**
     * Starts as a no-op, so masks produced before a listener is set are dropped.
     */
    private var onFrameProcessed: (ByteBuffer) -> Unit = { }

    override fun processFrame(buffer: ByteBuffer, timestampNanos: Long) {
        if (imageSegmenter == null) {
            imageSegmenter = ImageSegmenter.createFromOptions(context, options)
        }

        try {
            // MediaPipe rejects timestamps that do not increase over the previous frame, and such
            // failures land in the catch below instead of escaping to the caller.
            imageSegmenter?.segmentAsync(
                ByteBufferImageBuilder(buffer, width, height, 1).build(),
                timestampNanos
            )
        } catch (e: MediaPipeException) {
            log.e(e, "Failed to process frame")
        }
    }

    override fun setOnFrameProcessedListener(listener: (ByteBuffer) -> Unit) {
        onFrameProcessed = listener
    }

    override fun release() {
        imageSegmenter?.close()
        imageSegmenter = null
    }

    private fun onImageProcessed(result: ImageSegmenterResult, inputImage: MPImage) {
        // Hands the category mask of the segmented frame to the listener
        onFrameProcessed(ByteBufferExtractor.extract(result.categoryMask().getOrNull()))
    }

    companion object {
        /**
         * A getter, so the one-shot Timber tag is set again before every log call.
         */
        private val log get() = Timber.tag("LiveBackgroundRemoval")
    }
}
