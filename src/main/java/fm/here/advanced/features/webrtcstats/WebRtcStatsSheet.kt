/*
 * Declares a navigation destination that opens as a bottom modal sheet.
 */
package fm.here.advanced.features.webrtcstats

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

import kotlinx.parcelize.Parcelize

@Parcelize
object WebRtcStatsSheet : Destination(ModalSheetOrigin.Bottom)
