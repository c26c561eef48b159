package fm.here.webrtc.effects.backgroundremoval

import fm.here.media.segmentation.LiveBackgroundRemoval
import fm.here.media.segmentation.LiveBackgroundRemoval.Companion.isPerson
import fm.here.webrtc.effects.CameraEffect
import java.nio.ByteBuffer
import org.webrtc.EglBase
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame
import org.webrtc.YuvHelper

/**
 * Sends the camera with its segmentation mask. Each output frame is twice the height of the
 * upright camera picture: the mask on top (person white, background black), the picture below.
 * Renderers that remove backgrounds (BackgroundRemovalVertexShader/FragmentShader) draw the lower
 * half and take its alpha from the upper one. Frames go to the segmenter scaled to [width] x
 * [height] RGBA; the mask used is the latest one it returned, and frames before the first mask are
 * sent with an all-background mask. Works on I420 buffers on the capture thread, so [eglBase] is
 * not needed.
 */
class BackgroundRemovalEffect(
    @Suppress("UNUSED_PARAMETER") eglBase: EglBase,
    private val liveBackgroundRemoval: LiveBackgroundRemoval,
    private val width: Int,
    private val height: Int,
) : CameraEffect {
    private var mirror = false
    private var onVideoFrame: (VideoFrame) -> Unit = {}

    @Volatile
    private var mask: ByteArray? = null

    init {
        liveBackgroundRemoval.setOnFrameProcessedListener { buffer ->
            mask = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }
        }
    }

    override fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    override fun onOutputFrameListener(onVideoFrame: (VideoFrame) -> Unit) {
        this.onVideoFrame = onVideoFrame
    }

    override fun onInputFrame(frame: VideoFrame) {
        val picture = upright(frame)
        try {
            val cropped = picture.cropAndScale(0, 0, picture.width, picture.height, width, height)
            val scaled = checkNotNull(cropped.toI420())
            cropped.release()
            try {
                liveBackgroundRemoval.processFrame(toRgba(scaled), frame.timestampNs)
            } finally {
                scaled.release()
            }
            val output = stack(picture, mask)
            try {
                onVideoFrame(VideoFrame(output, 0, frame.timestampNs))
            } finally {
                output.release()
            }
        } finally {
            picture.release()
        }
    }

    override fun close() {
        liveBackgroundRemoval.release()
    }

    /**
     * The frame's picture turned by its rotation, so the two halves stack in display orientation.
     */
    private fun upright(frame: VideoFrame): VideoFrame.I420Buffer {
        val source = checkNotNull(frame.buffer.toI420())
        if (frame.rotation % 360 == 0) return source
        val target = JavaI420Buffer.allocate(frame.rotatedWidth, frame.rotatedHeight)
        YuvHelper.I420Rotate(
            source.dataY, source.strideY, source.dataU, source.strideU, source.dataV, source.strideV,
            target.dataY, target.strideY, target.dataU, target.strideU, target.dataV, target.strideV,
            source.width, source.height, frame.rotation,
        )
        source.release()
        return target
    }

    /**
     * Full-range BT.601 conversion, one RGBA pixel per luma sample.
     */
    private fun toRgba(buffer: VideoFrame.I420Buffer): ByteBuffer {
        val rgba = ByteBuffer.allocateDirect(buffer.width * buffer.height * 4)
        for (y in 0 until buffer.height) {
            for (x in 0 until buffer.width) {
                val luma = buffer.dataY.get(y * buffer.strideY + x).toInt() and 0xff
                val u = (buffer.dataU.get(y / 2 * buffer.strideU + x / 2).toInt() and 0xff) - 128
                val v = (buffer.dataV.get(y / 2 * buffer.strideV + x / 2).toInt() and 0xff) - 128
                rgba.put((luma + 1.402f * v).toInt().coerceIn(0, 255).toByte())
                rgba.put((luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255).toByte())
                rgba.put((luma + 1.772f * u).toInt().coerceIn(0, 255).toByte())
                rgba.put(0xff.toByte())
            }
        }
        rgba.rewind()
        return rgba
    }

    /**
     * Mask on top, picture below, both mirrored when [mirror] is set. The mask is scaled to the
     * picture by nearest neighbour.
     */
    private fun stack(picture: VideoFrame.I420Buffer, mask: ByteArray?): JavaI420Buffer {
        val w = picture.width
        val h = picture.height
        val output = JavaI420Buffer.allocate(w, h * 2)
        val maskUsable = mask != null && mask.size >= width * height
        for (y in 0 until h) {
            for (x in 0 until w) {
                val column = if (mirror) w - 1 - x else x
                val person = maskUsable && mask!![y * height / h * width + column * width / w].isPerson()
                output.dataY.put(y * output.strideY + x, if (person) 0xff.toByte() else 0)
                output.dataY.put((h + y) * output.strideY + x, picture.dataY.get(y * picture.strideY + column))
            }
        }
        val chromaWidth = (w + 1) / 2
        val chromaHeight = (h + 1) / 2
        for (y in 0 until chromaHeight) {
            for (x in 0 until chromaWidth) {
                val column = if (mirror) chromaWidth - 1 - x else x
                output.dataU.put(y * output.strideU + x, 0x80.toByte())
                output.dataV.put(y * output.strideV + x, 0x80.toByte())
                output.dataU.put((h / 2 + y) * output.strideU + x, picture.dataU.get(y * picture.strideU + column))
                output.dataV.put((h / 2 + y) * output.strideV + x, picture.dataV.get(y * picture.strideV + column))
            }
        }
        return output
    }
}
