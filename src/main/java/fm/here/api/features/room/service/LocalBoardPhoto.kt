/*
 * Holds encoded image bytes with their dimensions; png picks the extension, defaulting to jpg.
 */
package fm.here.api.features.room.service

public class LocalBoardPhoto(
    public val bytes: ByteArray,
    public val width: Int,
    public val height: Int,
    public val png: Boolean = false,
) {
    val extension: String
        get() = if (png) "png" else "jpg"
}
