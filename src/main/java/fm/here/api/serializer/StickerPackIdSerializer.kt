/*
 * Shares one serializer instance that plugs StickerPackId's constructor and token getter into
 * StringIdSerializer.
 */
package fm.here.api.serializer

import fm.here.api.features.emojis.data.StickerPackId

object StickerPackIdSerializer : StringIdSerializer<StickerPackId>(
	descriptorName = "StickerPackIdSerializer",
	stringToId = ::StickerPackId,
	idToString = StickerPackId::token,
)
