/*
 * Logs the selected head-hand type to room analytics.
 */
package fm.here.ui.features.room

fun headHandSelectedEffect(presenter: RoomPresenter, event: Room.Event) {
    presenter.analytics.roomHeadHandExtended((event as Room.Event.OnHeadHandSelected).type)

}
