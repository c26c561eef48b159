/*
 * Holds an audio note's duration, optional colours and optional URL as a Parcelable value, with
 * DurationParceler and ColorParceler writing the Duration and nullable Color fields.
 */
package fm.here.core.features.profile.data

import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.core.data.Url
import fm.here.core.parceler.ColorParceler
import fm.here.core.parceler.DurationParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlin.time.Duration

/**
 * The audio note in a BoardElement.
 *
 * @see BoardElement
 * @see AudioNote.toCore
 */
@Parcelize
@TypeParceler<Duration, DurationParceler>
@TypeParceler<Color?, ColorParceler>
data class AudioNote(
    val duration: Duration,
    val foregroundColor: Color?,
    val backgroundColor: Color?,
    val url: Url?
) : Parcelable {

    // EMPTY has zero duration and null colours, but its url is Url.EMPTY rather than null, so a
    // null check on url does not detect it.
    companion object {

        /**
         * A zero-value instance
         */
        val EMPTY: AudioNote = AudioNote(
            duration = Duration.ZERO,
            foregroundColor = null,
            backgroundColor = null,
            url = Url.EMPTY
        )
    }
}
