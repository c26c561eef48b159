/*
 * Exposes this module's feature screens through the Advanced interface. Each function hands back a
 * singleton object, and logcatActivityClass gives the logcat activity's class so it can be started
 * by class reference rather than shown as a screen.
 */
package fm.here.advanced

import fm.here.advanced.features.config.DynamicConfigScreen
import fm.here.advanced.features.config.EnvironmentScreen
import fm.here.advanced.features.config.FeatureFlagsScreen
import fm.here.advanced.features.contacts.ContactsScreen
import fm.here.advanced.features.crashdummmy.CrashDummyScreen
import fm.here.advanced.features.imagecache.ImageCacheScreen
import fm.here.advanced.features.logcat.LogcatActivity
import fm.here.advanced.features.logcat.LogcatScreen
import fm.here.advanced.features.notifications.NotificationsScreen
import fm.here.advanced.features.prefs.StoredPrefsScreen
import fm.here.advanced.features.webrtcstats.WebRtcStatsSheet
import fm.here.uicore.dfm.Advanced
import kotlin.reflect.KClass

class AdvancedImpl : Advanced {
  /**
   * A getter with no backing field, so nothing is stored and each read returns the same KClass.
   */
  override val logcatActivityClass: KClass<LogcatActivity>
    get() = LogcatActivity::class

  /**
   * Returns the object itself, so every call yields the same instance.
   */
  override fun ContactsScreen(): ContactsScreen {
    return ContactsScreen
  }

  override fun CrashDummyScreen(): CrashDummyScreen {
    return CrashDummyScreen
  }

  override fun DynamicConfigScreen(): DynamicConfigScreen {
    return DynamicConfigScreen
  }

  override fun EnvironmentScreen(): EnvironmentScreen {
    return EnvironmentScreen
  }

  override fun FeatureFlagsScreen(): FeatureFlagsScreen {
    return FeatureFlagsScreen
  }

  override fun ImageCacheScreen(): ImageCacheScreen {
    return ImageCacheScreen
  }

  override fun LogcatScreen(): LogcatScreen {
    return LogcatScreen
  }

  /**
   * The function is named in the singular, while it returns the NotificationsScreen object.
   */
  override fun NotificationScreen(): NotificationsScreen {
    return NotificationsScreen
  }

  override fun StoredPrefsScreen(): StoredPrefsScreen {
    return StoredPrefsScreen
  }

  /**
   * Returns a sheet object rather than a screen, by the same singleton pattern.
   */
  override fun WebRtcStatsSheet(): WebRtcStatsSheet {
    return WebRtcStatsSheet
  }
}
