/*
 * Parcelable destination for the friend search, opened as a modal sheet from the bottom edge.
 */
package fm.here.ui.features.friends.search

import androidx.compose.runtime.Immutable
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Immutable @Parcelize data object FriendsSearchSheet : Destination(ModalSheetOrigin.Bottom)
