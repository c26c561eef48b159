package fm.here.api.features.room.service

/**
 * The revision is passed through unchanged, and a rejection by the member surfaces as a thrown
 * exception.
 */
internal suspend fun LocalRoomsClient.saveNote(roomId: String, noteId: String, text: String, revision: String) =
    saveNote(roomId, noteId, text, revision).getOrThrow()
