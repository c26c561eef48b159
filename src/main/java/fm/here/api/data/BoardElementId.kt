/*
 * Wraps a board element token string in its own inline type.
 */
package fm.here.api.data

@JvmInline
value class BoardElementId(val token: String) {
  companion object {
    val EMPTY = BoardElementId("")
  }
}
