/*
 * Names the media kind each publisher stats record is tagged with.
 */
package fm.here.webrtc.rtc.stats.sessionlog

enum class Source {
    VIDEO,
    AUDIO,
    SCREENSHARE,
    SCREENSHARE_AUDIO
}
