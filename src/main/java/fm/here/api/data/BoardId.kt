/*
 * Wraps a board token string in its own inline type.
 */
package fm.here.api.data

@JvmInline
value class BoardId(val token: String) {
  companion object {
    val EMPTY = BoardId("")
  }
}
