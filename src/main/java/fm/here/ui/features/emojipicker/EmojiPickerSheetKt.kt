/*
 * Shorthand constructors for the picker destination, either emoji only or emotes and emoji
 * together.
 */
@file:JvmName("EmojiPickerSheetKt")

package fm.here.ui.features.emojipicker

import fm.here.uicore.navigation.Destination

fun EmojiPickerSheet(): Destination = EmojiPickerSheet(emotes = false)

fun EmoteAndEmojiPickerSheet(): Destination = EmojiPickerSheet(emotes = true)
