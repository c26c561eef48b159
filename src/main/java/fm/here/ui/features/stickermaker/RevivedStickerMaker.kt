package fm.here.ui.features.stickermaker

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import fm.here.api.features.room.service.LocalStickerImage
import fm.here.base.koin.rootScope
import fm.here.core.dfm.DynamicFeatures
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.theme.Icons
import fm.here.media.segmentation.ImageBackgroundRemoval
import fm.here.ui.R
import fm.here.ui.features.welcome.RevivedIconAction
import fm.here.ui.shared.camera.CameraType
import fm.here.ui.shared.camera.FlashMode
import kotlin.concurrent.thread
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The revived-design sticker capture screen.
 *
 * The capture/preview flow is the [StickerMaker] screen hosted through
 * [StickerMakerUi], inside a [Scaffold] that supplies the back button, with the
 * photo replaced by a cut-out subject.
 */
@Composable
fun RevivedStickerMaker(
    saveLabel: String,
    onDone: (Bitmap) -> Unit,
    onClose: () -> Unit,
    cutOut: suspend (Uri) -> Result<Bitmap> = rememberStickerCutOut(),
    /**
     * Open directly on this photo instead of the camera.
     */
    startWith: Uri? = null,
) {
    val context = LocalContext.current
    var cameraType by rememberSaveable { mutableStateOf(CameraType.Front) }
    // startWith only seeds the first composition; a saved value wins after recreation. With
    // ownedCapture false, this photo is never deleted.
    var photoUri by rememberSaveable { mutableStateOf<Uri?>(startWith) }
    // Only a camera shot is ours to delete; a gallery pick belongs to the
    // shared library and is never deleted.
    var ownedCapture by rememberSaveable { mutableStateOf(false) }
    // Kept with remember, not rememberSaveable, so the bitmap is not saved. After recreation only
    // photoUri survives, and the effect below cuts it out again.
    var sticker by remember { mutableStateOf<Bitmap?>(null) }
    var failed by remember { mutableStateOf(false) }

    // Clears the current photo and its result, deleting the photo if it is our own capture.
    fun discardPreview() {
        // Read before ownedCapture is reset below, since the flag decides whether the photo gets
        // deleted.
        val shot = photoUri?.takeIf { ownedCapture }
        photoUri = null
        ownedCapture = false
        sticker = null
        failed = false
        if (shot != null) {
            forget(context.contentResolver, shot)
        }
    }

    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Drops any earlier photo first, deleting it if it was a capture. The pick itself
            // stays not owned.
            discardPreview()
            // A library pick goes straight to the review pane, not the camera.
            photoUri = uri
        }
    }

    LaunchedEffect(photoUri, sticker, failed) {
        val uri = photoUri ?: return@LaunchedEffect
        // A photo that already has a sticker or a failure is not cut out again.
        if (sticker != null || failed) return@LaunchedEffect
        cutOut(uri).fold(
            onSuccess = { sticker = it },
            onFailure = { failed = true },
        )
    }

    // Leaving the screen also drops the photo.
    val close: () -> Unit = {
        discardPreview()
        onClose()
    }
    BackHandler(onBack = close)

    // Order matters: no photo means camera, and a failure wins over any sticker.
    val previewState = when {
        photoUri == null -> StickerMaker.State.PreviewState.CameraPreview
        failed -> StickerMaker.State.PreviewState.Error
        sticker != null -> StickerMaker.State.PreviewState.StickerPreview
        else -> StickerMaker.State.PreviewState.PhotoPreview
    }

    val state = StickerMaker.State(
        cameraType,
        FlashMode.Auto,
        previewState == StickerMaker.State.PreviewState.PhotoPreview,
        1024,
        photoUri,
        previewState,
        sticker,
        saveLabel,
        true,
    ) { event ->
        when (event) {
            is StickerMaker.Event.OnCaptured -> {
                // A new camera shot replaces the current photo and is ours to delete.
                discardPreview()
                // Set after discardPreview, which resets both values; in the other order the new
                // shot would be cleared and never deleted.
                photoUri = event.uri
                ownedCapture = true
            }

            StickerMaker.Event.SwapCamera ->
                cameraType = if (cameraType == CameraType.Front) CameraType.Back else CameraType.Front

            StickerMaker.Event.SaveStickerClick -> sticker?.let { bitmap ->
                // Taken out of state before the photo is dropped, then handed over.
                sticker = null
                discardPreview()
                onDone(bitmap)
            }

            StickerMaker.Event.Retake -> discardPreview()

            StickerMaker.Event.OnGalleryClick ->
                gallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))

            StickerMaker.Event.GoToSettings -> context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}"),
                ),
            )

            // No flash control on this screen.
            StickerMaker.Event.CycleFlash -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                title = stringResource(R.string.revived_sticker_title),
                onBackClick = close,
                modifier = Modifier.padding(it),
            ) {
                // The flip button only shows while the camera is live.
                if (previewState == StickerMaker.State.PreviewState.CameraPreview) {
                    RevivedIconAction(
                        icon = Icons.flipCamera,
                        contentDescription = stringResource(R.string.revived_sticker_switch_camera),
                        onClick = { state.send(StickerMaker.Event.SwapCamera) },
                    )
                }
            }
        },
    ) { padding ->
        StickerMakerUi.Content(
            state = state,
            modifier = Modifier.fillMaxSize().padding(padding),
        )
    }
}

/**
 * Removes the background from a photo on-device, decoding it off the main thread.
 *
 * The media feature module is loaded first. Any failure, including a timeout, is
 * logged and returned as a failed result; other cancellation is rethrown.
 */
@Composable
fun rememberStickerCutOut(): suspend (Uri) -> Result<Bitmap> {
    val resolver = LocalContext.current.contentResolver
    // Keyed on the resolver, so the same lambda is kept across recompositions.
    return remember<suspend (Uri) -> Result<Bitmap>>(resolver) {
        { uri ->
            val result: Result<Bitmap> = try {
                // A failed module load throws here and ends up as a failed result.
                rootScope.get<DynamicFeatures>().loadMedia().getOrThrow()
                val removal = rootScope.get<ImageBackgroundRemoval>()
                val photo = withContext(Dispatchers.IO) { LocalStickerImage.decode(resolver, uri) }
                Result.success(
                    removal.removeBackground(photo)
                        .onFailure { photo.recycle() } // The source was never adopted.
                        .getOrThrow(),
                )
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a subclass of CancellationException, so this
                // catch must stay above the next one. A timeout becomes a failed result instead of
                // being rethrown.
                Result.failure(e)
            } catch (e: CancellationException) {
                // Other cancellation is rethrown, for example when photoUri changes or the screen
                // leaves composition and the effect running the cut-out is cancelled.
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // Logs the failure and returns the same result unchanged.
            result.onFailure { Timber.tag("StickerMaker").w(it, "Cut-out failed") }
        }
    }
}

/**
 * Deletes a captured photo on a background thread, ignoring any failure.
 */
private fun forget(resolver: ContentResolver, uri: Uri) {
    // Runs off the calling thread so the delete never blocks the UI.
    thread(name = "sticker-shot-cleanup") {
        runCatching { resolver.delete(uri, null, null) }
    }
}
