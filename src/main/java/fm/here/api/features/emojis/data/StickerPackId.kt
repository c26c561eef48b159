/*
 * Wraps a String token as its own id type, usually unboxed at runtime.
 */
package fm.here.api.features.emojis.data

@JvmInline
value class StickerPackId(val token: String)
