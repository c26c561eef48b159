package fm.here.api.data

@JvmInline
value class HttpsUrl(val stringValue: String) {

  init {
    // The scheme check ignores case and throws IllegalStateException on failure.
    check(stringValue.startsWith("https://", ignoreCase = true))
  }

  override fun toString(): String = "HttpsUrl($stringValue)"

  companion object {
    val EMPTY = HttpsUrl("https://")
  }
}
