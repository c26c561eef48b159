package fm.here.api.features.room.service

/**
 * The server answered, but with a shape, count, or identifier this client does
 * not accept.
 */
class LocalRoomsProtocolException : Exception("Invalid room response")
