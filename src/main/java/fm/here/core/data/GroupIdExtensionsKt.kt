/*
 * Copies the token between the API and core group id types.
 */
package fm.here.core.data

fun fm.here.api.data.GroupId.toCore(): GroupId = GroupId(token = token)

fun GroupId.toApi(): fm.here.api.data.GroupId = fm.here.api.data.GroupId(token = token)
