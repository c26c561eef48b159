package fm.here.api.features.room.service

/**
 * The call resolves to the client's member, since Kotlin prefers members over same-signature
 * extensions; a failure is thrown.
 */
internal suspend fun LocalRoomsClient.mirrorElement(roomId: String, elementId: String, mirrored: Boolean) =
    mirrorElement(roomId, elementId, mirrored).getOrThrow()
