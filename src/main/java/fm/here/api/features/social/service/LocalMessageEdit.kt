/*
 * Pairs new message text with its editedAtMs value; as a data class, equality compares both
 * fields.
 */
package fm.here.api.features.social.service

data class LocalMessageEdit(val text: String, val editedAtMs: Long)
