/*
 * Enumerates the three online states used by core code.
 */
package fm.here.core.data

enum class OnlineStatus { Online, Offline, Unknown }
