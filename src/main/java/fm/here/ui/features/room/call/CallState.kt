package fm.here.ui.features.room.call

/**
 * Represents the state of calling a user for the UI.
 *
 * - [Callable]: The user can be called and no request is in progress.
 * - [Calling]: A call request is currently being sent and not done.
 * - [CallFailed]: Calling led to an error.
 */
enum class CallState {
    Callable,
    Calling,
    CallFailed,
}
