/*
 * Core set of emote kinds, which the API enum mirrors one to one.
 */
package fm.here.core.features.emoji.data

enum class EmoteType { Custom, Sticker, Library, Unknown }
