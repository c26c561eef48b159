/*
 * Gives a string token its own type, which the JVM still represents as a plain String.
 */
package fm.here.api.features.chat.data

@JvmInline
value class PendingMessageId(val token: String)
