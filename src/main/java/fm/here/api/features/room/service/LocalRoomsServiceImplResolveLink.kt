package fm.here.api.features.room.service

/**
 * Looks up the reference through the member call, and any failure propagates as an exception.
 */
internal suspend fun LocalRoomsClient.resolveLink(reference: String): LocalRoomLink =
    resolveLink(reference).getOrThrow()
