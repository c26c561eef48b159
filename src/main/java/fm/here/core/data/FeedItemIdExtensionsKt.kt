/*
 * Copies the token between API and core feed item ids; a null API id becomes FeedItemId.EMPTY.
 */
package fm.here.core.data

fun fm.here.api.data.FeedItemId?.toCore(): FeedItemId {
  return FeedItemId(token = this?.token ?: return FeedItemId.EMPTY)
}

fun FeedItemId.toApi(): fm.here.api.data.FeedItemId = fm.here.api.data.FeedItemId(token = token)
