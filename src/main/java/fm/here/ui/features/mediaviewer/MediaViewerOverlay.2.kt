package fm.here.ui.features.mediaviewer

import fm.here.uicore.navigation.Destination

// -- Per-source media viewer sugar -------------------------------------------

public fun VideoViewer(url: String): Destination = MediaViewerOverlay(
  source = MediaViewerOverlay.MediaViewerSource.Video(url),
)

/**
 * Same overlay as VideoViewer; only the source kind wrapping the url differs.
 */
public fun ImageViewer(url: String): Destination = MediaViewerOverlay(
  source = MediaViewerOverlay.MediaViewerSource.Image(url),
)
