/*
 * Chat update signals covering connection state and a change notice.
 */
package fm.here.api.features.social.service

enum class LocalChatUpdate {
  Connecting,
  Offline,
  Ready,
  Changed
}
