/*
 * Wraps a room's video server name in a parcelable inline value class.
 */
package fm.here.core.features.room.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Room specific video server.
 */
@JvmInline
@Parcelize
value class VideoServer(
    val name: String,
) : Parcelable {

    companion object {
        val EMPTY = VideoServer("")
    }
}
