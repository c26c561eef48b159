/*
 * Resolved room link with its id, optional title and caller membership flag.
 */
package fm.here.api.features.room.service

data class LocalRoomLink(
    val roomId: String,
    val title: String?,
    val isMember: Boolean,
) {
    companion object {
        /**
         * Unanchored pattern: only whole-string matching, as with matches(), enforces the 1–128
         * character limit.
         */
        val REFERENCE = Regex("[A-Za-z0-9~_-]{1,128}")
    }
}
