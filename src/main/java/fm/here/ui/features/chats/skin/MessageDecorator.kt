/*
 * Converts an optional chat decorator and chat fonts into the design-system decorator and supplies
 * it to content through LocalMessageDecorator. A null decorator provides null and the fonts are
 * dropped; fonts are passed on only alongside a decorator. The image becomes a ChatAsset media
 * source, and inside is true only for the Inside content type.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.MessageDecorator
import fm.here.design.components.chat.LocalMessageDecorator
import fm.here.design.components.chat.MessageDecorator.Anchor
import fm.here.design.components.chat.rememberMessageDecorator
import fm.here.design.media.MediaSource
import fm.here.uicore.data.toDesign

@Composable
fun ProvideMessageDecorator(
  decorator: MessageDecorator?,
  fonts: ChatFonts?,
  content: @Composable () -> Unit,
) {
  val design = decorator?.let {
    rememberMessageDecorator(
      source = it.image.toDesign(MediaSource.AssetType.ChatAsset),
      inside = it.contentType == MessageDecorator.ContentType.Inside,
      anchor = when (it.anchor) {
        // Each domain anchor maps to the design anchor of the same name.
        MessageDecorator.Anchor.Top -> Anchor.Top
        MessageDecorator.Anchor.Bottom -> Anchor.Bottom
        MessageDecorator.Anchor.Left -> Anchor.Left
        MessageDecorator.Anchor.Right -> Anchor.Right
      },
      inset = it.inset,
      offset = it.offset,
      sectionFont = fonts?.section,
      systemFont = fonts?.system,
    )
  }
  CompositionLocalProvider(LocalMessageDecorator provides design) {
    content()
  }
}
