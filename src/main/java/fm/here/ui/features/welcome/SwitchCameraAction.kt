package fm.here.ui.features.welcome

/**
 * Binds switchCamera on this controller as a plain () -> Unit callback.
 */
private class SwitchCameraAction(val receiver: RevivedCallController) : () -> Unit {
    override fun invoke() = receiver.switchCamera()
}
