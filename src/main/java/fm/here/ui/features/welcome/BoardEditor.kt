package fm.here.ui.features.welcome

import fm.here.api.features.room.service.LocalElementLayout
import fm.here.api.features.room.service.LocalGif
import fm.here.core.features.lobby.RevivedRoomsManager

/**
 * What the composer needs from a Room to edit its board.
 */
internal class BoardEditor(
    val saving: Boolean,
    val error: RevivedRoomsManager.Error?,
    val onMove: (elementId: String, layout: LocalElementLayout) -> Unit,
    val onMirror: (elementId: String) -> Unit,
    val onOrder: (elementId: String, front: Boolean) -> Unit,
    val onDelete: (elementId: String) -> Unit,
    val onDismissError: () -> Unit,
    val canAdd: Boolean = false,
    val onPickPhoto: () -> Unit = {},
    val onAddGif: (LocalGif, isSticker: Boolean) -> Unit = { _, _ -> },
    val searchGifs: suspend (query: String, isSticker: Boolean, length: Int) -> Result<List<LocalGif>> =
        { _, _, _ -> Result.success(emptyList()) },
    val onMakeSticker: (() -> Unit)? = null,
)
