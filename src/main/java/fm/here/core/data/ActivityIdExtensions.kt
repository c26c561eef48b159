/*
 * Converts activity ids between the API data type and the core type by copying the token.
 */
package fm.here.core.data

fun fm.here.api.data.ActivityId.toCore(): ActivityId = ActivityId(this.token)

fun ActivityId.toApi() = fm.here.api.data.ActivityId(token)
