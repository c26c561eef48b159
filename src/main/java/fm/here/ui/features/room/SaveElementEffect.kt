/*
 * Turns a board element into a Downloadable and either requests storage permission or starts the
 * download. The Downloadable is stored in the caller-owned pendingDownloadable. Below Android Q it
 * stays there while the permission request launches. From Q on, it goes to the media downloader
 * and is then cleared.
 */
package fm.here.ui.features.room

import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import fm.here.base.data.UserId
import fm.here.core.features.board.data.toDownloadable
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.room.data.Room as RoomData
import fm.here.media.downloader.Downloadable
import fm.here.ui.features.board.state.BoardElementsState
import kotlinx.collections.immutable.PersistentMap

@OptIn(ExperimentalPermissionsApi::class)
fun saveElementEffect(elementsState: BoardElementsState, event: Room.Event, writeExternalStoragePermission: PermissionState, presenter: RoomPresenter, room: State<RoomData?>, profiles: State<PersistentMap<UserId, UserProfile>>, pendingDownloadable: MutableState<Downloadable?>) {
    // An unknown element id ends the effect: nothing is stored and no permission is requested.
    val elementToSave = elementsState[(event as Room.Event.SaveElement).elementId] ?: return
    pendingDownloadable.value = elementToSave.element.toDownloadable(
        roomTitle = room.value?.title ?: "Room",
        createdByUserName = profiles.value[elementToSave.element.createdBy]?.displayName ?: "",
    )

    // Write permission is only requested before Android Q (API 29); later versions download
    // without it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        writeExternalStoragePermission.launchPermissionRequest()
    } else {
        pendingDownloadable.value?.let { presenter.mediaDownloader.downloadMedia(it) }
        // Cleared after the handoff so the pending value does not outlive this download.
        pendingDownloadable.value = null
    }

}
