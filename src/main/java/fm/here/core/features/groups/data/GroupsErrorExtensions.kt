/*
 * Maps every throwable to FailedToFetch, whatever its type.
 */
package fm.here.core.features.groups.data

internal fun Throwable.toGroupsError(): GroupsError = GroupsError.FailedToFetch
