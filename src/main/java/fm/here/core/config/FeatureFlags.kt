/*
 * Exposes each feature toggle as a StateFlow. Consumers can read `.value` for the current setting
 * or collect the flow to react to changes. Every flag is a Boolean except showInAppUpdate, which
 * picks one of three InAppUpdateType modes.
 */
package fm.here.core.config

import kotlinx.coroutines.flow.StateFlow

interface FeatureFlags {
  /**
   * These are the three values that showInAppUpdate can emit.
   */
  enum class InAppUpdateType {
    FORCED,
    PROMPT,
    NONE
  }

  val optimizeDrawings: StateFlow<Boolean>

  val debounceDrawings: StateFlow<Boolean>

  val showAdvancedDynamicConfig: StateFlow<Boolean>

  val showAdvancedFeatureFlags: StateFlow<Boolean>

  val showAdvancedStoredPrefs: StateFlow<Boolean>

  val showAdvancedContacts: StateFlow<Boolean>

  val showAdvancedNotification: StateFlow<Boolean>

  val showAdvancedEnvironment: StateFlow<Boolean>

  val showAdvancedLogcat: StateFlow<Boolean>

  val showAdvancedCrashDummy: StateFlow<Boolean>

  val showAdvancedImageCache: StateFlow<Boolean>

  val showUnknownItems: StateFlow<Boolean>

  val enableVoiceNotes: StateFlow<Boolean>

  val enableBackgroundRemoval: StateFlow<Boolean>

  val showChatQuickReactions: StateFlow<Boolean>

  val enableSnapLenses: StateFlow<Boolean>

  val enableWebRtcSessionLog: StateFlow<Boolean>

  val showWebRtcStats: StateFlow<Boolean>

  val showInAppUpdate: StateFlow<InAppUpdateType>

  val showSaveToDevice: StateFlow<Boolean>
}
