/*
 * Declares the theme picker as a parcelable navigation destination that opens as a sheet by
 * default and has DummyResult as its result type.
 */
package fm.here.ui.features.profile

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import fm.here.uicore.navigation.DestinationForResult.DummyResult
import fm.here.uicore.navigation.PresentationInfo
import kotlinx.parcelize.Parcelize

@Parcelize
object ThemePickerSheet : Destination(defaultPresentationInfo = PresentationInfo.Sheet()), DestinationForResult<DummyResult> {
    override fun resultType() = DummyResult::class
}
