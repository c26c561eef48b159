package fm.here.ui.data

/**
 * The status of a pending request.
 */
enum class PendingRequestStatus {
  Received,

  PendingApproved,

  PendingIgnored,

  /**
   * Approved and Ignored are the only settled states for stillPending.
   */
  Approved,

  Ignored
}
