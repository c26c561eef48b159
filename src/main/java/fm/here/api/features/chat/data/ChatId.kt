/*
 * Gives a chat token its own type, kept unboxed where the JVM allows.
 */
package fm.here.api.features.chat.data

@JvmInline
value class ChatId(val token: String)
