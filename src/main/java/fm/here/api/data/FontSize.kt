/*
 * Wraps a Float size; the empty companion serves as the receiver for FontSize.parse.
 */
package fm.here.api.data

@JvmInline
value class FontSize(val spValue: Float) {

  companion object {}
}
