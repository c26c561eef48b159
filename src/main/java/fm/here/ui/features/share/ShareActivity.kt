package fm.here.ui.features.share

import android.content.Intent
import android.net.Uri

import androidx.core.content.IntentCompat

import fm.here.core.features.chat.data.ChatId

internal fun Intent.getShareLandingScreen(): ShareLandingScreen? {
  val inputType = type ?: return null
  // Only plain text, image and video types are accepted; a matching type without its extra also
  // yields null.
  val content: SharedContent? = when {
    inputType == "text/plain" -> getStringExtra(Intent.EXTRA_TEXT)?.run(SharedContent::Text)
    inputType.startsWith("image/") ->
      IntentCompat.getParcelableExtra(
        this,
        Intent.EXTRA_STREAM,
        Uri::class.java
      )?.run(SharedContent::Image)

    inputType.startsWith("video/") ->
      IntentCompat.getParcelableExtra(
        this,
        Intent.EXTRA_STREAM,
        Uri::class.java
      )?.run(SharedContent::Video)

    else -> null
  }
  if (content == null) return null
  // A blank shortcut id counts as absent, so no chat is preselected.
  val chatId = getStringExtra(Intent.EXTRA_SHORTCUT_ID)?.takeIf { it.isNotBlank() }?.run(::ChatId)
  return ShareLandingScreen(
    content = content,
    direct = chatId
  )
}
