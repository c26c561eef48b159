/*
 * Plain enum of four update kinds, with no fields and no serialization annotation.
 */
package fm.here.api.features.room.service

enum class LocalRoomUpdate {
  Connecting,
  Offline,
  Ready,
  Changed,
}
