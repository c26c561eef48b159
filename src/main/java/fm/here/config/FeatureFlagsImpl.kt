/*
 * Exposes each remote configuration setting as a typed StateFlow, derived from the single settings
 * map that configCatProxy.allValues publishes. Each property is built lazily on first access. It
 * picks one key from the map, falls back to a default when the key is absent or holds the wrong
 * type, and hands each resulting value to a logger. The flows share nothing but the proxy's map,
 * so a new settings map feeds every flow already created. Only showInAppUpdate parses a string;
 * every other flag reads a Boolean.
 */
package fm.here.config

import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.onEachState
import fm.here.core.config.FeatureFlags
import kotlinx.coroutines.flow.StateFlow

/**
 * The feature flags that are used by the application.
 */
class FeatureFlagsImpl(
    private val configCatProxy: ConfigCatProxy
) : FeatureFlags {

	/**
	 * Builds the callback passed to onEachState, capturing the key so each logged line reads as
	 * key = value, for example debounceDrawings = true.
	 */
	private fun valueChangeLogger(key: String) = { value: Any ->
		ConfigCatProxy.log.d("$key = $value")
	}

	/**
	 * The lazy delegate builds this flow on first read and returns the same instance afterwards,
	 * so the mapping and logger are attached once per flag.
	 */
	override val debounceDrawings: StateFlow<Boolean> by lazy {
		val key = "debounceDrawings"
		val default = false

		// The safe cast turns a missing key, a null value or a non-Boolean such as the string
		// "true" into null, so the flag reads false in all those cases.
		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val enableBackgroundRemoval: StateFlow<Boolean> by lazy {
		val key = "enableBackgroundRemoval"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val enableSnapLenses: StateFlow<Boolean> by lazy {
		val key = "enableSnapLenses"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val enableVoiceNotes: StateFlow<Boolean> by lazy {
		val key = "enableVoiceNotes"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	/**
	 * Same pattern as above: this flag is off unless the map holds the Boolean true under this
	 * exact key, so a misspelt key silently keeps it false.
	 */
	override val enableWebRtcSessionLog: StateFlow<Boolean> by lazy {
		val key = "enableWebRtcSessionLog"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val optimizeDrawings: StateFlow<Boolean> by lazy {
		val key = "optimizeDrawings"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedContacts: StateFlow<Boolean> by lazy {
		val key = "showAdvancedContacts"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedCrashDummy: StateFlow<Boolean> by lazy {
		val key = "showAdvancedCrashDummy"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedDynamicConfig: StateFlow<Boolean> by lazy {
		val key = "showAdvancedDynamicConfig"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedEnvironment: StateFlow<Boolean> by lazy {
		val key = "showAdvancedEnvironment"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedFeatureFlags: StateFlow<Boolean> by lazy {
		val key = "showAdvancedFeatureFlags"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedImageCache: StateFlow<Boolean> by lazy {
		val key = "showAdvancedImageCache"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedLogcat: StateFlow<Boolean> by lazy {
		val key = "showAdvancedLogcat"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedNotification: StateFlow<Boolean> by lazy {
		val key = "showAdvancedNotification"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showAdvancedStoredPrefs: StateFlow<Boolean> by lazy {
		val key = "showAdvancedStoredPrefs"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showChatQuickReactions: StateFlow<Boolean> by lazy {
		val key = "showChatQuickReactions"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	/**
	 * Unlike the Boolean flags, this reads a string and maps it onto one of three update types,
	 * with NONE when nothing usable is present.
	 */
	override val showInAppUpdate: StateFlow<FeatureFlags.InAppUpdateType> by lazy {
		val key = "showInAppUpdate"
		val default = FeatureFlags.InAppUpdateType.NONE

		configCatProxy.allValues.mapState { settings ->
			fun mapString(str: String?) =
				str?.let {
					// Any exception raised while matching is logged and turned into null, which
					// the caller below replaces with the default.
					runCatching {
						when {
							// Matching ignores case, so "forced" or "Forced" both give FORCED; any
							// string other than these two words gives NONE.
							str.equals("FORCED", ignoreCase = true) -> FeatureFlags.InAppUpdateType.FORCED
							str.equals("PROMPT", ignoreCase = true) -> FeatureFlags.InAppUpdateType.PROMPT
							else -> FeatureFlags.InAppUpdateType.NONE
						}
					}.onFailure {
						ConfigCatProxy.log.e("Failed to parse \"$str\": ${it.message}")
					}.getOrNull()
				}

			// A missing key or non-string value makes the cast null, so mapString returns null and
			// NONE is used; a Boolean true stored here therefore yields NONE rather than an error.
			mapString(settings[key] as? String) ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showSaveToDevice: StateFlow<Boolean> by lazy {
		val key = "showSaveToDevice"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	override val showUnknownItems: StateFlow<Boolean> by lazy {
		val key = "showUnknownItems"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}

	/**
	 * Like the other Boolean flags, this stays false until the map holds the Boolean true under
	 * its key.
	 */
	override val showWebRtcStats: StateFlow<Boolean> by lazy {
		val key = "showWebRtcStats"
		val default = false

		configCatProxy.allValues.mapState { settings ->
			settings[key] as? Boolean ?: default
		}.onEachState(valueChangeLogger(key))
	}
}
