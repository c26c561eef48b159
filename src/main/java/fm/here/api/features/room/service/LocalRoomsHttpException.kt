package fm.here.api.features.room.service

/** A failed room request, keeping its HTTP status code. */
class LocalRoomsHttpException(val statusCode: Int) : Exception("Room request failed (HTTP $statusCode)")
