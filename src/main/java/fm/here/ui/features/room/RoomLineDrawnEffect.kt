/*
 * Records an analytics event for a temporary line drawn in the room; nothing is saved.
 */
package fm.here.ui.features.room

internal suspend fun RoomPresenter.roomLineDrawnEffect(){
    analytics.roomLineDrawn(temporary = true)
}
