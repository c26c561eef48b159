/*
 * Exception signalling a full local room, always carrying the fixed message.
 */
package fm.here.api.features.room.service

class LocalRoomFullException : Exception("Room is full")
