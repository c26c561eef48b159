/*
 * Declares an empty public class with no members.
 */
package fm.here.webrtc.janus.data

public class FeedExternalSyntheticBackport0 {
}
