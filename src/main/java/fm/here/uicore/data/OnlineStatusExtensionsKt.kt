/*
 * Maps the core online status onto the design status.
 */
@file:JvmName("OnlineStatusExtensionsKt")

package fm.here.uicore.data

import fm.here.design.components.OnlineStatus
import fm.here.core.data.OnlineStatus as HereOnlineStatus

public fun HereOnlineStatus.toDesign(): OnlineStatus? = when (this) {
    HereOnlineStatus.Online -> OnlineStatus.Online
    HereOnlineStatus.Offline -> OnlineStatus.Offline
    // Unknown has no design counterpart, so callers must handle a null status.
    HereOnlineStatus.Unknown -> null
}
