/*
 * Exception for a denied room access, always carrying the same fixed message.
 */
package fm.here.api.features.room.service

class LocalRoomAccessDeniedException : Exception("Room access was denied")
