/*
 * Maps each API online status one-to-one onto the core OnlineStatus value of the same name.
 */
package fm.here.core.data

import fm.here.api.data.OnlineStatus as ApiOnlineStatus

fun ApiOnlineStatus.toCore(): OnlineStatus = when (status) {
    ApiOnlineStatus.Status.Online -> OnlineStatus.Online
    ApiOnlineStatus.Status.Offline -> OnlineStatus.Offline
    ApiOnlineStatus.Status.Unknown -> OnlineStatus.Unknown
}
