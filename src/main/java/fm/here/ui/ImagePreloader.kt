package fm.here.ui

import android.content.Context

import fm.here.design.media.ImageLoaders
import fm.here.design.media.MediaSource
import fm.here.design.media.preloadImages
import fm.here.uicore.config.Config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility to preload important images.
 *
 * @property config The app Config.
 * @property context The app Context.
 * @property coroutineScope Coroutine Scope for loading images.
 * @property imageLoaders The app ImageLoaders.
 */
public class ImagePreloader(
  private val config: Config,
  private val context: Context,
  private val coroutineScope: CoroutineScope,
  private val imageLoaders: ImageLoaders
) {

  init {
    // Preloading starts on construction and runs on coroutineScope, so the constructor does not
    // wait. Fixed assets load before the lobby backgrounds; if the first call throws, the lobby
    // set is skipped.
    coroutineScope.launch {
      // Preload the important images
      preloadImages(
        context,
        imageLoaders,
        false,
        config.assets.callingBackground,
        config.assets.createGroupImage,
        config.assets.createGroupHeaderImage,
        config.assets.createGroupSizzleImage,
        config.assets.emptyGroupsImage1,
        config.assets.emptyGroupsImage2,
        config.assets.noFriendRequestsImage,
        config.assets.technicalDifficultiesImage,
        config.assets.templateBuildImage,
        config.assets.templateNewbieImage,
        config.assets.templateSurpriseImage
      )

      // Preload the lobby images
      preloadImages(
        context,
        imageLoaders,
        false,
        *config.lobbyBackgroundConfig.backgrounds.toTypedArray()
      )
    }
  }

  /**
   * Preload a single image.
   *
   * @param intoMemory If true also load the image into memory.
   * @param source The MediaSource to preload.
   */
  public suspend fun preload(intoMemory: Boolean, source: MediaSource) {
    // Runs in coroutineScope's context, with its dispatcher, while the caller suspends until
    // loading finishes.
    withContext(coroutineScope.coroutineContext) {
      preloadImages(context, imageLoaders, intoMemory, source)
    }
  }
}
