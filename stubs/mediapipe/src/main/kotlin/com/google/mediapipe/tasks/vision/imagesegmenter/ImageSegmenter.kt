// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
// No model runs here: a pixel belongs to the background when its colour is close to the image's
// border colour (the commonest colour along the edges), every other pixel to the subject.
package com.google.mediapipe.tasks.vision.imagesegmenter

import android.content.Context
import com.google.mediapipe.framework.MediaPipeException
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.ErrorListener
import com.google.mediapipe.tasks.core.OutputHandler
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.io.Closeable
import java.nio.ByteBuffer
import kotlin.math.abs

class ImageSegmenter private constructor(private val options: ImageSegmenterOptions) : Closeable {
    private var lastTimestamp = Long.MIN_VALUE

    fun segment(image: MPImage): ImageSegmenterResult =
        ImageSegmenterResult(if (options.outputCategoryMask) categoryMask(image) else null)

    /** Segments [image] and hands the result to the result listener; timestamps must increase. */
    fun segmentAsync(image: MPImage, timestampMs: Long) {
        if (timestampMs <= lastTimestamp) {
            throw MediaPipeException("Input timestamp must be monotonically increasing: $timestampMs after $lastTimestamp")
        }
        lastTimestamp = timestampMs
        val result = try {
            segment(image)
        } catch (e: RuntimeException) {
            options.errorListener?.onError(e)
            return
        }
        options.resultListener?.run(result, image)
    }

    override fun close() {
        lastTimestamp = Long.MIN_VALUE
    }

    /** One byte per pixel: [SUBJECT] where the colour differs from the border colour, else [BACKGROUND]. */
    private fun categoryMask(image: MPImage): MPImage {
        val width = image.width
        val height = image.height
        val pixels = image.argbPixels()
        val border = borderColour(pixels, width, height)
        val mask = ByteBuffer.allocateDirect(pixels.size)
        for (i in pixels.indices) {
            mask.put(i, if (distance(pixels[i], border) <= TOLERANCE) BACKGROUND else SUBJECT)
        }
        return MPImage(width, height, null, mask, MPImage.IMAGE_FORMAT_ALPHA)
    }

    /** The mean colour of the border pixels that fall in the commonest coarse colour bucket. */
    private fun borderColour(pixels: IntArray, width: Int, height: Int): Int {
        if (pixels.isEmpty()) return 0
        val edge = (0 until width * height).filter { i ->
            val x = i % width
            val y = i / width
            x == 0 || y == 0 || x == width - 1 || y == height - 1
        }.map { pixels[it] }
        val bucket = edge.groupBy { it.toLong().and(0xF0F0F0F0L) }.maxBy { it.value.size }.value
        fun mean(shift: Int) = bucket.sumOf { (it ushr shift) and 0xff } / bucket.size
        return (mean(24) shl 24) or (mean(16) shl 16) or (mean(8) shl 8) or mean(0)
    }

    /** The largest difference of one channel (alpha, red, green, blue) between two colours. */
    private fun distance(a: Int, b: Int): Int =
        (0..24 step 8).maxOf { shift -> abs(((a ushr shift) and 0xff) - ((b ushr shift) and 0xff)) }

    class ImageSegmenterOptions private constructor(
        val baseOptions: BaseOptions?,
        val runningMode: RunningMode,
        val outputCategoryMask: Boolean,
        val outputConfidenceMasks: Boolean,
        val resultListener: OutputHandler.ResultListener<ImageSegmenterResult, MPImage>?,
        val errorListener: ErrorListener?,
    ) {
        class Builder internal constructor() {
            private var baseOptions: BaseOptions? = null
            private var runningMode = RunningMode.IMAGE
            private var outputCategoryMask = false
            private var outputConfidenceMasks = true
            private var resultListener: OutputHandler.ResultListener<ImageSegmenterResult, MPImage>? = null
            private var errorListener: ErrorListener? = null

            fun setBaseOptions(value: BaseOptions): Builder = apply { baseOptions = value }
            fun setRunningMode(value: RunningMode): Builder = apply { runningMode = value }
            fun setOutputCategoryMask(value: Boolean): Builder = apply { outputCategoryMask = value }
            fun setOutputConfidenceMasks(value: Boolean): Builder = apply { outputConfidenceMasks = value }
            fun setResultListener(value: OutputHandler.ResultListener<ImageSegmenterResult, MPImage>): Builder =
                apply { resultListener = value }
            fun setErrorListener(value: ErrorListener): Builder = apply { errorListener = value }

            fun build(): ImageSegmenterOptions = ImageSegmenterOptions(
                baseOptions, runningMode, outputCategoryMask, outputConfidenceMasks, resultListener, errorListener,
            )
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        const val SUBJECT: Byte = 0
        const val BACKGROUND: Byte = 1
        private const val TOLERANCE = 40

        @JvmStatic
        fun createFromOptions(context: Context, options: ImageSegmenterOptions): ImageSegmenter = ImageSegmenter(options)
    }
}
