/*
 * Navigation destination for the mood editor, opened as a bottom modal sheet and carrying the
 * current mood, or null, as parcelable input.
 */
package fm.here.ui.features.profile

import fm.here.core.features.profile.data.Mood
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult

import kotlinx.parcelize.Parcelize

import kotlin.reflect.KClass

@Parcelize
data class EditMoodSheet(val mood: Mood?) : Destination(
    origin = ModalSheetOrigin.Bottom
), DestinationForResult<DestinationForResult.DummyResult> {
    /**
     * Declares DummyResult as the result type.
     */
    override fun resultType(): KClass<DestinationForResult.DummyResult> =
        DestinationForResult.DummyResult::class
}
