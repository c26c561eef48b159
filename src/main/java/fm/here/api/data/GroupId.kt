/*
 * Typed token identifying a group, stored as a String.
 */
package fm.here.api.data

@JvmInline
value class GroupId(val token: String)
