/*
 * A shown banner's message, plus a call that ends its display.
 */
package fm.here.design.components

interface BannerData {
    val message: String
    fun dismiss()
}
