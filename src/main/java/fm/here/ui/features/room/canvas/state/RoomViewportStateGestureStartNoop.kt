package fm.here.ui.features.room.canvas.state

// Empty block run when a gesture starts.
internal suspend fun RoomViewportState.onGestureStartNoop() {
}
