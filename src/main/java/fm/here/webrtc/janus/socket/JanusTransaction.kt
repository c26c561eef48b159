/*
 * Pairs a transaction id with the callback to run on its answer.
 */
package fm.here.webrtc.janus.socket

import fm.here.webrtc.janus.data.JanusAnswer
import fm.here.webrtc.janus.data.TransactionId

data class JanusTransaction(
    var transactionId: TransactionId,
    var onSuccess: (JanusAnswer) -> Unit,
)
