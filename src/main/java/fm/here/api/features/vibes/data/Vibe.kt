/*
 * Holds one vibe decoded by kotlinx.serialization: id, title and type must be present, while theme
 * and the three image URLs fall back to null when absent; the URLs are read through UrlSerializer.
 */
package fm.here.api.features.vibes.data

import fm.here.api.data.Url
import fm.here.api.features.chat.data.ChatTheme
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class Vibe(
  val id: String,
  val title: String,
  val type: String,
  val theme: ChatTheme? = null,
  @Serializable(with = UrlSerializer::class)
  val background: Url? = null,
  @Serializable(with = UrlSerializer::class)
  val groupBackground: Url? = null,
  @Serializable(with = UrlSerializer::class)
  val groupBackgroundThumbnail: Url? = null,
)
