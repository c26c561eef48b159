/*
 * Carries the picked decor back to the caller as a Circuit pop result. Parcelize makes it
 * parcelable, and SizeParceler handles writing and reading the Compose Size field.
 */
package fm.here.ui.features.room.decor

import androidx.compose.ui.geometry.Size

import com.slack.circuit.runtime.screen.PopResult

import fm.here.core.data.Url
import fm.here.core.features.room.data.RoomDecorCategory
import fm.here.core.parceler.SizeParceler

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Size, SizeParceler>()
data class RoomDecorResult(
    val category: RoomDecorCategory,
    val url: Url,
    val size: Size,
) : PopResult
