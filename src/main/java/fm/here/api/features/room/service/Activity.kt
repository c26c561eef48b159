package fm.here.api.features.room.service

/**
 * roomIds is passed on as given. Empty or duplicate ids are not filtered here.
 */
internal suspend fun LocalRoomsServiceImpl.activity(roomIds: List<String>): List<LocalRoomActivity> = execute {
    activity(roomIds).getOrThrow()
}
