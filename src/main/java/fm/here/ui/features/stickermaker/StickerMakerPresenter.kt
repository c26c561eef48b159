/*
 * Drives a sticker-making screen: a captured or gallery-picked photo goes through background
 * removal, the resulting bitmap is previewed, and saving uploads it and pops the screen with the
 * new emote as its result. present() holds all UI values in retained Compose state and maps each
 * event from the returned State to a local function. Suspending work runs on the injected
 * coroutineScope, with isLoading set around it. The preview moves from camera to photo to sticker
 * or error, and retake returns it to camera.
 */
package fm.here.ui.features.stickermaker

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toFile
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.emoji.EmojiRepository
import fm.here.media.segmentation.ImageBackgroundRemoval
import fm.here.ui.features.stickermaker.StickerMaker.Event
import fm.here.ui.features.stickermaker.StickerMaker.State
import fm.here.ui.features.stickermaker.StickerMaker.State.PreviewState
import fm.here.ui.shared.camera.CameraType
import fm.here.ui.shared.camera.FlashMode
import fm.here.uicore.navigation.launchAppSettings
import fm.here.uicore.util.asRetainedState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.CancellationException

class StickerMakerPresenter(
  private val coroutineScope: CoroutineScope,
  private val emojiRepository: EmojiRepository,
  private val getImageBackgroundRemoval: suspend () -> Result<ImageBackgroundRemoval>,
  private val imageSizes: EnvironmentConfig.ImageSizes,
  private val navigator: Navigator,
  private val screen: StickerMakerScreen,
) : Presenter<State> {

  /**
   * The getter calls Timber.tag on every access, so each log line is tagged StickerMaker.
   */
  companion object {
    @Suppress("ObjectPropertyNaming")
    internal val log: Timber.Tree
      get() = Timber.tag("StickerMaker")
  }

  @Composable
  override fun present(): State {
    val context = LocalContext.current
    // Null until the factory resolves, or if it fails; generateSticker then gets a null result and
    // shows the Error preview.
    val imageBackgroundRemoval by getImageBackgroundRemoval.asRetainedState { error ->
      log.e("Failed to getImageBackgroundRemoval: ${error.message}")
    }

    var cameraType: CameraType by rememberRetained { mutableStateOf(CameraType.Front) }
    var flashMode: FlashMode by rememberRetained { mutableStateOf(FlashMode.Auto) }
    var isLoading by rememberRetained { mutableStateOf(false) }
    var previewState by rememberRetained { mutableStateOf(PreviewState.CameraPreview) }
    var photoUri by rememberRetained { mutableStateOf<Uri?>(null) }
    var sticker by rememberRetained { mutableStateOf<Bitmap?>(null) }

    // The preview switches to PhotoPreview at once, so the photo shows while background removal
    // runs in the coroutine.
    fun generateSticker(uri: Uri) {
      previewState = PreviewState.PhotoPreview
      photoUri = uri
      coroutineScope.launch {
        isLoading = true
        val stickerResult = imageBackgroundRemoval?.removeBackground(uri)
        // bitmap will be null if getImageBackgroundRemoval fails, or if removeBackground() fails
        sticker = stickerResult?.getOrNull()
        // A successful removal gives StickerPreview with the bitmap; a failed removal or a missing
        // remover gives Error with sticker set to null.
        previewState = if (stickerResult?.isSuccess == true) {
          PreviewState.StickerPreview
        } else {
          PreviewState.Error
        }
        isLoading = false
      }
    }

    fun cycleFlash() {
      // The mode cycles Auto, then On, then Off, then back to Auto.
      flashMode = when (flashMode) {
        FlashMode.Auto -> FlashMode.On
        FlashMode.On -> FlashMode.Off
        FlashMode.Off -> FlashMode.Auto
      }
    }

    fun retake() {
      coroutineScope.launch {
        // Deleting the cached photo is best effort; failures are ignored
        try {
          // toFile throws for URIs without the file scheme, such as gallery content URIs; the
          // Throwable branch absorbs that.
          photoUri?.toFile()?.delete()
        } catch (cause: TimeoutCancellationException) {
          // A timeout counts as an ordinary failure
        } catch (cause: CancellationException) {
          // Rethrown so that scope cancellation still propagates; the timeout catch must stay
          // above this one because TimeoutCancellationException is a subclass of
          // CancellationException.
          throw cause
        } catch (cause: Throwable) {
          // Ignored
        }
        // These are cleared only after the delete attempt, inside the coroutine, while the preview
        // below resets right away.
        photoUri = null
        sticker = null
      }
      isLoading = false
      previewState = PreviewState.CameraPreview
    }

    fun saveSticker() {
      coroutineScope.launch {
        // Does nothing without a sticker; if the upload fails the screen stays open and only the
        // loading flag clears.
        sticker?.let { sticker ->
          isLoading = true
          emojiRepository.uploadSticker(sticker)
            .onSuccess { emote -> navigator.pop(result = StickerMaker.Result(emote)) }
          isLoading = false
        }
      }
    }

    fun swapCamera() {
      cameraType = when (cameraType) {
        CameraType.Front -> CameraType.Back
        CameraType.Back -> CameraType.Front
      }
    }

    // GetContent delivers null when the user cancels the picker, so no sticker is generated then.
    val galleryPicker = rememberLauncherForActivityResult(
      ActivityResultContracts.GetContent(),
    ) { result ->
      result?.let { generateSticker(uri = it) }
    }
    // Capture size is capped at the configured medium image size.
    return State(
      cameraType = cameraType,
      flashMode = flashMode,
      isLoading = isLoading,
      maxCaptureSize = imageSizes.medium,
      photoUri = photoUri,
      previewState = previewState,
      sticker = sticker,
    ) { event ->
      when (event) {
        is Event.CycleFlash -> cycleFlash()
        is Event.GoToSettings -> navigator.launchAppSettings(context.packageName)
        is Event.OnCaptured -> generateSticker(uri = event.uri)
        is Event.OnGalleryClick -> galleryPicker.launch("image/*")
        is Event.Retake -> retake()
        is Event.SaveStickerClick -> saveSticker()
        is Event.SwapCamera -> swapCamera()
      }
    }
  }
}
