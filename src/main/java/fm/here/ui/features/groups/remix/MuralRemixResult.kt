/*
 * Result handed back when the remix screen pops, carrying the picked image's URL, its size
 * (parceled through SizeParceler) and the base element id.
 */
package fm.here.ui.features.groups.remix

import androidx.compose.ui.geometry.Size
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.data.BoardElementId
import fm.here.core.data.Url
import fm.here.core.parceler.SizeParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

@Parcelize
data class MuralRemixResult(
    val url: Url,
    val size: @WriteWith<SizeParceler> Size,
    val baseElementId: BoardElementId,
) : PopResult
