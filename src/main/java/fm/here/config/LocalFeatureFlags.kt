/*
 * Supplies a FeatureFlags implementation whose values never change: each Boolean flag reads false
 * and the in-app update type reads NONE. All Boolean flags share one read-only StateFlow, so
 * collectors get a single false value and no later emissions.
 */
package fm.here.config

import fm.here.core.config.FeatureFlags
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LocalFeatureFlags : FeatureFlags {
    /**
     * Only the read-only view is kept and the MutableStateFlow itself is not, so nothing can ever
     * set this to true; every Boolean override below points at this one instance.
     */
    private val disabled = MutableStateFlow(false).asStateFlow()

    override val debounceDrawings: StateFlow<Boolean> = disabled
    override val enableBackgroundRemoval: StateFlow<Boolean> = disabled
    override val enableSnapLenses: StateFlow<Boolean> = disabled
    override val enableVoiceNotes: StateFlow<Boolean> = disabled
    override val enableWebRtcSessionLog: StateFlow<Boolean> = disabled
    override val optimizeDrawings: StateFlow<Boolean> = disabled
    override val showAdvancedContacts: StateFlow<Boolean> = disabled
    override val showAdvancedCrashDummy: StateFlow<Boolean> = disabled
    override val showAdvancedDynamicConfig: StateFlow<Boolean> = disabled
    override val showAdvancedEnvironment: StateFlow<Boolean> = disabled
    override val showAdvancedFeatureFlags: StateFlow<Boolean> = disabled
    override val showAdvancedImageCache: StateFlow<Boolean> = disabled
    override val showAdvancedLogcat: StateFlow<Boolean> = disabled
    override val showAdvancedNotification: StateFlow<Boolean> = disabled
    override val showAdvancedStoredPrefs: StateFlow<Boolean> = disabled
    override val showChatQuickReactions: StateFlow<Boolean> = disabled
    override val showSaveToDevice: StateFlow<Boolean> = disabled
    override val showUnknownItems: StateFlow<Boolean> = disabled
    override val showWebRtcStats: StateFlow<Boolean> = disabled
    /**
     * This one needs its own flow because it carries an InAppUpdateType rather than a Boolean, and
     * it is fixed at NONE.
     */
    override val showInAppUpdate: StateFlow<FeatureFlags.InAppUpdateType> =
        MutableStateFlow(FeatureFlags.InAppUpdateType.NONE).asStateFlow()
}
