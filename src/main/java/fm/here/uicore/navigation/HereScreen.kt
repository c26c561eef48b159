package fm.here.uicore.navigation

import com.slack.circuit.runtime.screen.Screen

/**
 * Marker interface for screens of the application.
 */
interface HereScreen : Screen
