/*
 * Wraps a message token String in its own inline type.
 */
package fm.here.api.features.chat.data

@JvmInline
value class MessageId(val token: String)
