/*
 * Contract for building a CallSession from one CallSessionRequest.
 */
package fm.here.webrtc

interface CallSessionFactory {
    fun create(request: CallSessionRequest): CallSession
}
