/*
 * Maps the API user summary into the core model, converting images and online status.
 */
package fm.here.core.data

import fm.here.api.data.UserSummary as DataUserSummary

fun DataUserSummary.toCore(): UserSummary = UserSummary(
    id = id,
    displayName = displayName,
    username = username,
    avatar = avatar?.toCore(),
    background = background?.toCore(),
    onlineStatus = onlineStatus.toCore()
)
