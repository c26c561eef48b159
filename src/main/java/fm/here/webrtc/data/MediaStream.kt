/*
 * Sealed common type for streams, so each implementation must expose the user it belongs to.
 */
package fm.here.webrtc.data

import fm.here.base.data.UserId

sealed interface MediaStream {
  val userId: UserId
}
