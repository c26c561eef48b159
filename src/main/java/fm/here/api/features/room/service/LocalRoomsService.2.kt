package fm.here.api.features.room.service

/**
 * Upper bound on the number of recent rooms with activity.
 */
const val MAX_ACTIVITY_ROOMS = 30
