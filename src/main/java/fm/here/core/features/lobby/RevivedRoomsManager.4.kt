package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.core.features.auth.RevivedAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

// This file is an excerpt of the class RevivedRoomsManager. It holds the board element
// edits (move, mirror, order, delete) and adding a photo, which all go through changeBoard.
// Members used here but declared in other parts:
// private fun changeBoard(optimistic: (List<LocalSnapshotElement>) -> List<LocalSnapshotElement>, request: suspend (String) -> Result<Unit>)
// private fun isCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account): Boolean
// class NoteEditor
// class State
class RevivedRoomsManager {
  private var noteGeneration: Long = 0L
  private val service: LocalRoomsService
  val state: StateFlow<State>

  // A note save only applies while the same account, note generation, room and note are still shown.
  private fun isNoteCurrent(owner: CoroutineScope, account: RevivedAccountManager.Account, generation: Long, room: LocalRoomSummary, note: NoteEditor): Boolean =
    isCurrent(owner, account) &&
      noteGeneration == generation &&
      state.value.selectedRoom?.id == room.id &&
      state.value.note?.id == note.id

  fun moveElement(id: String, x: Double, y: Double, width: Double, height: Double, rotation: Double) {
    // Elements that are missing, not arrangeable or without a layout are silently ignored.
    val element = state.value.snapshot?.elements?.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Size must stay within 20..20000 and rotation must be a finite angle in [0, 360).
    if (width !in 20.0..20000.0 || height !in 20.0..20000.0) return
    if (!rotation.isFinite() || rotation !in 0.0..<360.0) return
    val moved = layout.copy(x, y, width, height, rotation)
    changeBoard(
      { elements -> elements.map { if (it.id == id) it.copy(layout = moved) else it } },
      { roomId -> service.moveElement(roomId, id, x, y, width, height, rotation) },
    )
  }

  fun mirrorElement(id: String) {
    val element = state.value.snapshot?.elements?.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Whiteboards can't be mirrored.
    if (element.type == "WhiteboardElement") return
    // The toggle starts from the local layout, so each call flips the current value.
    val mirrored = !layout.mirrored
    changeBoard(
      { elements -> elements.map { if (it.id == id) it.copy(layout = layout.copy(mirrored = mirrored)) else it } },
      { roomId -> service.mirrorElement(roomId, id, mirrored) },
    )
  }

  fun orderElement(id: String, front: Boolean) {
    val elements = state.value.snapshot?.elements ?: return
    val element = elements.firstOrNull { it.id == id && it.canArrange } ?: return
    val layout = element.layout ?: return
    // Place the element one step above the highest (or below the lowest) of the other elements.
    val others = elements.filter { it.id != id }.mapNotNull { it.layout?.zIndex }
    // For example, other z values 1, 3 and 2 give 4 for front and 0 for back; with no other
    // layouts the result is 1 or -1.
    val zIndex = if (front) {
      (others.maxOrNull() ?: 0.0) + 1.0
    } else {
      (others.minOrNull() ?: 0.0) - 1.0
    }
    // The server only gets the front flag, so it sets its own z value and the local one is just a
    // guess.
    changeBoard(
      { list -> list.map { if (it.id == id) it.copy(layout = layout.copy(zIndex = zIndex)) else it } },
      { roomId -> service.orderElement(roomId, id, front) },
    )
  }

  fun deleteElement(id: String) {
    // The comparison with false is true only when a matching element with canDelete exists; a
    // missing snapshot gives null and blocks the delete.
    val canDelete = state.value.snapshot?.elements?.none { it.id == id && it.canDelete } == false
    if (!canDelete) return
    changeBoard(
      { elements -> elements.filterNot { it.id == id } },
      { roomId -> service.deleteElement(roomId, id) },
    )
  }

  fun addPhoto(prepare: suspend () -> LocalBoardPhoto) {
    // The local board is left unchanged, and prepare runs inside the request rather than here.
    changeBoard(
      { it },
      { roomId -> service.addPhoto(roomId, prepare()) },
    )
  }
}
