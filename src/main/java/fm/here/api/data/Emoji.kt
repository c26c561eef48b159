/*
 * Gives emoji text a distinct type that is stored as a String.
 */
package fm.here.api.data

@JvmInline
value class Emoji(val value: String)
