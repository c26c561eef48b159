package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatTheme as ChatThemeData
import fm.here.api.features.groups.data.UpdatableGroupTheme

fun ChatThemeData.toCore(): ChatTheme {
    return ChatTheme(
        primaryFontLegacy = primaryFont,
        skin = skin?.toCore()
    )
}

/**
 * A theme with no skin, as in EMPTY, or a skin without an id, is not custom (a reset).
 */
fun ChatTheme.toUpdate(): UpdatableGroupTheme {
    return UpdatableGroupTheme(
        isCustom = skin?.id != null,
        skin = skin?.toApi()
    )
}
