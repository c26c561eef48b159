/*
 * Declares the room members destination, a parcelable singleton opened as a modal sheet from the
 * end edge, together with the call states its rows show.
 */
package fm.here.ui.features.room.members

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
public object RoomMembersSheet : Destination(origin = ModalSheetOrigin.End) {
  /**
   * When a member has no entry in the state's call map, the UI treats them as Callable.
   */
  public enum class CallState {
    Callable, NotCallable, Calling, CallFailed
  }
}
