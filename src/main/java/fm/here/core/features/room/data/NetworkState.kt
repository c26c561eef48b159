/*
 * Core connection-quality levels, mirrored one-to-one from the WebRTC stats analyzer's states.
 */
package fm.here.core.features.room.data

enum class NetworkState {
    GOOD,
    POOR,
    CRITICAL,
    UNKNOWN,
}
