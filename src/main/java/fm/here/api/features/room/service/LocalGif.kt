/*
 * Turns a Giphy item into a LocalGif, or returns null when any check fails. from() checks the id,
 * then uses pick to choose the displayed rendition in BOARD order and the preview in PREVIEW
 * order, each being the first key whose url passes isGiphyUrl. Width and height come from the
 * displayed rendition, while webp and mp4 come only from the original rendition.
 */
package fm.here.api.features.room.service

import java.net.URI
import kotlin.math.abs

data class LocalGif(
  val id: String,
  val preview: String,
  val url: String,
  val width: Double,
  val height: Double,
  val webp: String? = null,
  val mp4: String? = null,
) {
  companion object {
    /**
     * matches needs the whole host, so media.giphy.com, media2.giphy.com and i.giphy.com pass, but
     * a.media.giphy.com does not.
     */
    private val HOST = Regex("(?:media\\d*|i)\\.giphy\\.com")
    private val PREVIEW = listOf("fixed_width_downsampled", "fixed_width", "downsized", "original")
    private val BOARD = listOf("downsized", "fixed_width", "fixed_width_downsampled", "original")

    fun isGiphyUrl(value: String?): Boolean {
      if (value == null || value.length > 2048) return false
      val uri = runCatching { URI(value) }.getOrNull() ?: return false
      val host = uri.host
      // Any explicit port, even 443, or any user info makes the URL fail.
      return uri.scheme == "https" && uri.userInfo == null && uri.port == -1 &&
        host != null && HOST.matches(host)
    }

    internal fun from(
      item: LocalGifItem,
      sticker: Boolean,
    ): LocalGif? {
      val id = item.id?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,128}")) } ?: return null
      val shown = pick(item, BOARD) ?: return null
      // NaN fails it > 0 and the abs check rules out infinity, so "1e400", which parses to
      // Infinity, returns null.
      val width = shown.width?.toDoubleOrNull()
        ?.takeIf { it > 0 && abs(it) <= Double.MAX_VALUE } ?: return null
      val height = shown.height?.toDoubleOrNull()
        ?.takeIf { it > 0 && abs(it) <= Double.MAX_VALUE } ?: return null
      val original = item.images["original"]
      val preview = pick(item, PREVIEW) ?: return null
      val previewUrl = preview.url ?: return null
      val url = shown.url ?: return null
      val webp = original?.webp?.takeIf(::isGiphyUrl)
      // Stickers never get an MP4 rendition.
      val mp4 = original?.mp4?.takeIf { !sticker && isGiphyUrl(it) }
      return LocalGif(id, previewUrl, url, width, height, webp, mp4)
    }

    private fun pick(
      item: LocalGifItem,
      keys: List<String>,
    ): LocalGifRendition? = keys.firstNotNullOfOrNull { key ->
      item.images[key]?.takeIf { isGiphyUrl(it.url) }
    }
  }
}
