/*
 * Hosts the logcat screen through the shared AdvancedActivity setup.
 */
package fm.here.advanced.features.logcat

import fm.here.advanced.AdvancedActivity

class LogcatActivity : AdvancedActivity(LogcatScreen)
