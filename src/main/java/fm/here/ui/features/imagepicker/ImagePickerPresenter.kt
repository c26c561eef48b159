/*
 * Drives the image picker sheet. It picks which media permissions to request from the SDK level
 * and from whether videos are allowed, asks for them on first composition, and exposes a gallery
 * pager only once they are granted. The camera, the system picker and in-app gallery selection all
 * end the same way: images pop the navigator with PickedMedia.Image, while videos first pass
 * through the video editor, whose answer pops PickedMedia.Video.
 */
package fm.here.ui.features.imagepicker

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.data.ImageSize
import fm.here.core.features.gallery.GalleryRepository
import fm.here.core.features.gallery.data.LocalMedia
import fm.here.ui.features.photopicker.PhotoPicker
import fm.here.ui.features.photopicker.PhotoPickerSheet
import fm.here.ui.features.videoeditor.VideoEditor
import fm.here.ui.features.videoeditor.VideoEditorSheet
import fm.here.uicore.circuit.rememberAnsweringNavigator

class ImagePickerPresenter(
    private val context: Context,
    private val galleryRepository: GalleryRepository,
    private val navigator: Navigator,
    private val screen: ImagePickerSheet
) : Presenter<ImagePicker.State> {

    /**
     * On API 33 and above the granular media permissions replace storage access. The video
     * permission is added only when videos are allowed, so an image-only picker never prompts for
     * it.
     */
    private val permissions by lazy {
        if (Build.VERSION.SDK_INT >= 33) {
            buildList {
                add(READ_MEDIA_IMAGES)
                if (screen.allowVideos) add(READ_MEDIA_VIDEO)
            }
        } else {
            listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        }
    }

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): ImagePicker.State {
        val context = LocalContext.current
        // Seeded from permissions already granted, so a returning user sees the pager at once.
        // After that it is only ever set to true, from the request callback, and never back to
        // false.
        var hasPermissions by remember { mutableStateOf(permissions.all { context.checkSelfPermission(it) == PERMISSION_GRANTED }) }
        // Recomputed when hasPermissions changes. A null pager gives the UI nothing to page until
        // access is granted.
        val pager by remember {
            derivedStateOf {
                if (hasPermissions) {
                    if (screen.allowVideos) galleryRepository.mediaPager else galleryRepository.imagePager
                } else null
            }
        }
        // A partial grant, for example images allowed but video denied, leaves hasPermissions
        // false.
        val permissionsState = rememberMultiplePermissionsState(permissions) { result ->
            if (result.values.all { it }) hasPermissions = true
        }
        // Keyed on permissionsState, so the request fires once per state instance rather than on
        // every recomposition.
        LaunchedEffect(permissionsState) {
            if (!permissionsState.allPermissionsGranted) permissionsState.launchMultiplePermissionRequest()
        }
        // The video editor's result ends the picker with the edited video's uri.
        val videoEditorNavigator = rememberAnsweringNavigator<VideoEditor.Result>(navigator) {
            navigator.pop(PickedMedia.Video(it.uri))
        }
        val photoPickerNavigator = rememberAnsweringNavigator<PhotoPicker.Result>(navigator) {
            // A camera result can be a video, so it goes through the editor instead of being
            // returned directly.
            if (isVideo(it.uri)) {
                videoEditorNavigator.goTo(VideoEditorSheet(it.uri))
                return@rememberAnsweringNavigator
            }
            navigator.pop(PickedMedia.Image(it.uri))
        }
        val galleryLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            if (uri != null) {
                // This block runs only when uri is non-null; a null uri, as when the system picker
                // is cancelled, does nothing and leaves the sheet open.
                if (isVideo(uri)) {
                    videoEditorNavigator.goTo(VideoEditorSheet(uri))
                    return@rememberLauncherForActivityResult
                }
                navigator.pop(PickedMedia.Image(uri))
            }
        }
        return ImagePicker.State(
            hasPermissions,
            pager,
        ) { event ->
            when (event) {
                is ImagePicker.Event.OnCameraClick -> {
                    photoPickerNavigator.goTo(PhotoPickerSheet(imageSize = ImageSize.Large))
                }
                is ImagePicker.Event.OnGalleryClick -> {
                    galleryLauncher.launch(
                        PickVisualMediaRequest(
                            if (screen.allowVideos) {
                                ActivityResultContracts.PickVisualMedia.ImageAndVideo
                            } else {
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            }
                        )
                    )
                }
                is ImagePicker.Event.OnMediaSelected -> {
                    if (event.media is LocalMedia.LocalVideo) {
                        videoEditorNavigator.goTo(VideoEditorSheet(event.media.uri))
                        // Leaves the event lambda so the image pop below is skipped for videos.
                        return@State
                    }
                    navigator.pop(PickedMedia.Image(event.media.uri))
                }
            }
        }
    }

    /**
     * Substring match on the MIME type: "video/mp4" gives true. A null type, such as an
     * unresolvable uri, is treated as an image.
     */
    private fun isVideo(uri: Uri): Boolean {
        val type = context.contentResolver.getType(uri)
        return type != null && "video" in type
    }
}
