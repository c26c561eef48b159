/*
 * Drives offer creation for a publishing peer connection and allows one offer exchange at a time.
 * createOffer either starts an offer on the leased connection or, while an earlier offer is still
 * in progress, stores its constraints. onCreateSuccess applies the offer locally, and the
 * following onSetSuccess emits it as SDPAvailable. A later set success with no new offer pending
 * ends the exchange and runs the stored constraints, and any failure clears the queue and reports
 * an Error event.
 */
package fm.here.webrtc.rtc

import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import kotlinx.coroutines.channels.Channel
import org.webrtc.MediaConstraints
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import timber.log.Timber

internal class PublisherSdpObserver(
    val lease: PeerConnectionLease,
    private val peerConnectionType: PeerConnectionType,
    private val peerConnectionEvents: Channel<PeerConnectionEvent>
) : SdpObserver {
    private var awaitingAnswer: Boolean = false
    private var isNewOfferAvailable: Boolean = false
    /**
     * Holds only the latest constraints requested during an exchange, so a newer request
     * overwrites an older one.
     */
    private var queuedConstraints: MediaConstraints? = null
    private val offerLock = Any()

    fun createOffer(constraints: MediaConstraints) {
        val shouldCreateOffer = synchronized(offerLock) {
            if (awaitingAnswer) {
                queuedConstraints = constraints
                false
            } else {
                awaitingAnswer = true
                true
            }
        }

        // A null result means the peer connection is no longer available; give up in this case.
        if (shouldCreateOffer && lease.use { it.createOffer(this@PublisherSdpObserver, constraints) } == null) {
            // Clearing awaitingAnswer here lets the next createOffer start at once instead of
            // being queued.
            resetOffers()
        }
    }

    private fun resetOffers() {
        synchronized(offerLock) {
            awaitingAnswer = false
            queuedConstraints = null
        }
    }

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        log.i("$peerConnectionType SDP on create success")
        // Marks the next onSetSuccess as belonging to this local offer, so that it is emitted
        // rather than ending the exchange.
        isNewOfferAvailable = true

        lease.use {
            it.setLocalDescription(this@PublisherSdpObserver, sessionDescription)
        }
    }

    override fun onSetSuccess() {
        log.i("$peerConnectionType SDP set successfully")
        if (isNewOfferAvailable) {
            isNewOfferAvailable = false
            val localDescription = lease.use { it.localDescription } ?: return
            peerConnectionEvents.trySend(
                PeerConnectionEvent.SDPAvailable(localDescription, peerConnectionType)
            )
        } else {
            // Run the offer that was queued while awaiting the answer, if any.
            val queuedConstraint = synchronized(offerLock) {
                // Cleared before the createOffer call below; otherwise the queued request would
                // simply be queued again.
                awaitingAnswer = false
                queuedConstraints.also { queuedConstraints = null }
            }
            if (queuedConstraint != null) {
                createOffer(queuedConstraint)
            }
        }
    }

    override fun onCreateFailure(error: String) {
        isNewOfferAvailable = false
        resetOffers()
        peerConnectionEvents.trySend(PeerConnectionEvent.Error("Create $peerConnectionType SDP error: $error"))
    }

    override fun onSetFailure(error: String) {
        resetOffers()
        peerConnectionEvents.trySend(PeerConnectionEvent.Error("Set $peerConnectionType SDP error: $error"))
    }

    private companion object {
        private val log get() = Timber.tag("SessionDescriptionObserver")
    }
}
