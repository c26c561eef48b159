/*
 * Interface for segmenting timestamped frame buffers, with ByteBuffer results delivered to a
 * registered listener.
 */
package fm.here.media.segmentation

import java.nio.ByteBuffer

interface LiveBackgroundRemoval {
  fun setOnFrameProcessedListener(listener: (ByteBuffer) -> Unit)
  fun processFrame(buffer: ByteBuffer, timestampNanos: Long)
  fun release()

  companion object {
    // Zero bytes count as person, and cutOut likewise keeps zero-valued pixels.
    fun Byte.isPerson(): Boolean = this.toInt() == 0
  }
}
