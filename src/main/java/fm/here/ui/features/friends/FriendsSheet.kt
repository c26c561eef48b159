/*
 * A parcelable navigation destination for the friends sheet, opened as a modal from the bottom.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.Immutable

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

import kotlinx.parcelize.Parcelize

@Immutable
@Parcelize
data object FriendsSheet : Destination(
    origin = ModalSheetOrigin.Bottom,
)
