/*
 * Wraps a URL string as an inline value; isEmpty checks for equality with EMPTY's text.
 */
package fm.here.api.data

@JvmInline
public value class Url(public val stringValue: String) {
    public companion object {
        public val EMPTY: Url = Url("")
    }
    public val isEmpty: Boolean
        get() = stringValue == EMPTY.stringValue
}
