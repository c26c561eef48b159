package fm.here.webrtc.data

/**
 * A width and height in pixels. EMPTY (0x0) stands for "not known yet".
 */
data class Size(val width: Int, val height: Int) {
    /**
     * Width over height, e.g. 0.45 for 576x1280.
     */
    val aspectRatio: Float
        get() = width.toFloat() / height

    companion object {
        val EMPTY = Size(0, 0)
    }
}
