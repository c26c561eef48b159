/*
 * Guards one peer connection with a flag: use runs its block until retire, then returns null.
 */
package fm.here.webrtc.rtc

import org.webrtc.PeerConnection

class PeerConnectionLease(private val peerConnection: PeerConnection) {
    private var retired = false

    @Synchronized
    fun <T> use(block: (PeerConnection) -> T): T? =
        if (retired) null else block(peerConnection)

    @Synchronized
    fun retire() { retired = true }
}
