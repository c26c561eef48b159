@file:JvmName("PendingRequestStatusKt")

package fm.here.ui.data

/**
 * Check to see if the request is still pending.
 *
 * @return true if the request is still pending.
 */
val PendingRequestStatus.stillPending: Boolean
  get() = when (this) {
    // Every other status, including Received and any added later, counts as pending.
    PendingRequestStatus.Ignored,
    PendingRequestStatus.Approved -> false
    else -> true
  }
