package fm.here.api.features.room.service

/** Turns a room link into a room card; rejects links that don't match [LocalRoomLink.REFERENCE]. */
internal suspend fun LocalRoomsClient.resolveLink(reference: String): LocalRoomLink {
    require(LocalRoomLink.REFERENCE.matches(reference)) { "Invalid room link" }
    val response = api.resolveLink(reference).bodyOrThrow<LocalRoomLinkResponse>()
    // A missing title counts as length zero and passes. A title over 200 characters fails the
    // whole answer.
    if (!response.success || !response.roomId.validRoomId() || (response.title?.length ?: 0) > 200) {
        throw LocalRoomsProtocolException()
    }
    return LocalRoomLink(response.roomId, response.title, response.isMember)
}
