/*
 * Errors for group features; the only case is a failed fetch.
 */
package fm.here.core.features.groups.data

interface GroupsError {
	data object FailedToFetch : GroupsError
}
