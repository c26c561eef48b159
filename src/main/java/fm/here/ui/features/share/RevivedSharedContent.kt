package fm.here.ui.features.share

import android.net.Uri

/** Shared text with an optional photo. */
class RevivedSharedContent(
  val text: String,
  val photo: Uri?,
)
