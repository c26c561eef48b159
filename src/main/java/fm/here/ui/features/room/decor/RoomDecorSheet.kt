/*
 * Bottom-sheet navigation destination for room decor that hands a RoomDecorResult back to whoever
 * opened it.
 */
package fm.here.ui.features.room.decor

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlin.reflect.KClass
import kotlinx.parcelize.Parcelize

@Parcelize
data object RoomDecorSheet : Destination(ModalSheetOrigin.Bottom), DestinationForResult<RoomDecorResult> {
    /**
     * Tells navigation which result class to expect.
     */
    override fun resultType(): KClass<RoomDecorResult> = RoomDecorResult::class
}
