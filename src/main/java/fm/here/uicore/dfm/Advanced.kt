/*
 * Declares what a loaded advanced module provides: an Activity class for logcat, and one factory
 * per screen or sheet that returns a navigation Destination.
 */
package fm.here.uicore.dfm

import android.app.Activity
import fm.here.uicore.navigation.Destination
import kotlin.reflect.KClass

interface Advanced {
  val logcatActivityClass: KClass<out Activity>

  fun ContactsScreen(): Destination
  fun CrashDummyScreen(): Destination
  fun DynamicConfigScreen(): Destination
  fun EnvironmentScreen(): Destination
  fun FeatureFlagsScreen(): Destination
  fun ImageCacheScreen(): Destination
  fun LogcatScreen(): Destination
  fun NotificationScreen(): Destination
  fun StoredPrefsScreen(): Destination
  fun WebRtcStatsSheet(): Destination
}
