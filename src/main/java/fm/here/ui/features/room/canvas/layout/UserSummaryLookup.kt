/*
 * Wraps the map in a function returning a user's summary, or null when the id has no entry.
 */
package fm.here.ui.features.room.canvas.layout

import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary

import kotlinx.collections.immutable.PersistentMap

internal fun PersistentMap<UserId, UserSummary>.userSummaryLookup(): (UserId) -> UserSummary? = { get(it) }
