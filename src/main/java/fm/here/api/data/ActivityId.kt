/*
 * Wraps an activity token string in its own inline type.
 */
package fm.here.api.data

@JvmInline
value class ActivityId(val token: String) {
  companion object {
    val EMPTY = ActivityId("")
  }
}
