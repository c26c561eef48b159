/*
 * Kinds of network link, including a fallback value.
 */
package fm.here.core.data

enum class NetworkType {
    CELLULAR,
    WIFI,
    WIRED,
    UNKNOWN,
}
