/*
 * Registers Koin factories for the sticker maker presenter and UI, both keyed by a TypeQualifier
 * on StickerMakerScreen. Presenter dependencies are resolved within getAuthedScope(), while screen
 * and navigator arrive as factory parameters.
 */
package fm.here.ui.features.stickermaker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getAuthedScope
import fm.here.core.config.EnvironmentConfig
import fm.here.core.dfm.DynamicFeatures
import fm.here.core.features.emoji.EmojiRepository
import fm.here.media.segmentation.ImageBackgroundRemoval

import kotlinx.coroutines.CoroutineScope

import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val StickerMakerModule: Module =
  module {
    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in this order.
    factory<Presenter<*>>(TypeQualifier(StickerMakerScreen::class)) {
      (screen: StickerMakerScreen, navigator: Navigator, context: CircuitContext) ->
      with(getAuthedScope()) {
        StickerMakerPresenter(
          coroutineScope = get<CoroutineScope>(),
          emojiRepository = get<EmojiRepository>(),
          getImageBackgroundRemoval = {
            // Load the media feature module first, then resolve the background removal from it
            get<DynamicFeatures>().loadMedia().map {
              get<ImageBackgroundRemoval>()
            }
          },
          imageSizes = get<EnvironmentConfig>().imageSizes,
          navigator = navigator,
          screen = screen,
        )
      }
    }
    // The factory returns the StickerMakerUi object, so every resolution yields the same instance.
    factory<Ui<*>>(TypeQualifier(StickerMakerScreen::class)) {
      (screen: StickerMakerScreen, context: CircuitContext) ->
      /*
        Scoped with authedScope but does not consume dependencies from it.
      */
      with(getAuthedScope()) {
        StickerMakerUi
      }
    }
  }
