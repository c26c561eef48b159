/*
 * Declares an empty class with no members or behaviour.
 */
package fm.here.advanced.features.webrtcstats

class WebRtcStatsUiKtExternalSyntheticBackport0
