/*
 * Converts chat backgrounds between the API and core types, and turns a core background into
 * ImageData.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatBackground as ApiBackground
import fm.here.core.data.ImageData
import fm.here.core.data.toApi
import fm.here.core.data.toCore

/** Returns null when the original image URL cannot be converted. */
fun ApiBackground.toCore(): ChatBackground? {
    return ChatBackground(
  id = id,
  name = name,
  original = original.toCore() ?: return null,
  thumbnail = thumbnail?.toCore()
)
}

/**
 * Passes false as the first ImageData argument, followed by the original and thumbnail Urls.
 */
fun ChatBackground.toImageData(): ImageData = ImageData(
  false,
  original,
  thumbnail
)

fun ChatBackground.toApi() = ApiBackground(
  id = id,
  name = name,
  original = original.toApi(),
  thumbnail = thumbnail?.toApi()
)
