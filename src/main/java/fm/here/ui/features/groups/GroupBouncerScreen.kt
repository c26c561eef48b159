/*
 * Navigation destination for one group, written to parcels with its groupId.
 */
package fm.here.ui.features.groups

import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
public data class GroupBouncerScreen(public val groupId: GroupId) : Destination()
