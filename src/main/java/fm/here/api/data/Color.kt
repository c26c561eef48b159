/*
 * Packs an ARGB colour into one Int, with alpha in the top byte, then red, green and blue. The
 * getters shift and mask each channel back out, and rgba rejects any channel outside 0 to 255.
 */
package fm.here.api.data

@JvmInline
value class Color(
  val intValue: Int
) {

  /**
   * The unsigned shift keeps a high alpha positive, so 0xFF000000 gives 255 rather than -1.
   */
  inline val alpha: Int
    get() = intValue ushr 24

  inline val red: Int
    get() = intValue shr 16 and 0xFF

  inline val green: Int
    get() = intValue shr 8 and 0xFF

  inline val blue: Int
    get() = intValue and 0xFF

  companion object {

    internal fun rgba(
      r: Int,
      g: Int,
      b: Int,
      a: Int = 0xFF,
    ): Color {
      require(r in 0..0xFF)
      require(g in 0..0xFF)
      require(b in 0..0xFF)
      require(a in 0..0xFF)

      return Color(
        (a shl 24) or
          (r shl 16) or
          (g shl 8) or
          (b shl 0)
      )
    }
  }
}
