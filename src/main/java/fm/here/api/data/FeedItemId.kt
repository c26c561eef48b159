/*
 * Typed feed item token, with a shared EMPTY instance wrapping an empty token.
 */
package fm.here.api.data

@JvmInline
value class FeedItemId(val token: String) {

  companion object {
    val EMPTY = FeedItemId("")
  }
}
