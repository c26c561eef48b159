/*
 * Navigation target that opens the mural remix flow as a bottom modal sheet for one base element
 * of a mural; resultType ties the value it pops back to MuralRemixResult.
 */
package fm.here.ui.features.groups.remix

import fm.here.core.data.BoardElementId
import fm.here.core.data.BoardId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class MuralRemixSheet(
    val muralId: BoardId,
    val baseElementId: BoardElementId,
) : Destination(ModalSheetOrigin.Bottom), DestinationForResult<MuralRemixResult> {
    override fun resultType(): KClass<MuralRemixResult> = MuralRemixResult::class
}
