/*
 * Copies width, height and scale one field at a time between the API and core AssetSize types, in
 * both directions.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.AssetSize as ApiAssetSize

fun ApiAssetSize.toCore() = AssetSize(
  width = width,
  height = height,
  scale = scale
)

fun AssetSize.toApi() = ApiAssetSize(
  width = width,
  height = height,
  scale = scale
)
