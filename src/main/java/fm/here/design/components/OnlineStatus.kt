/*
 * Three presence states that OnlineStatusIndicator draws as different badges.
 */
package fm.here.design.components

enum class OnlineStatus {
    Online, Idle, Offline
}
