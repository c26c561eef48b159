/*
 * Provides builders that return a picker destination typed as Destination: a group id gives
 * ForGroup, and a persistent set of friends gives Standalone.
 */
@file:JvmName("TemplatePickerScreenKt")

package fm.here.ui.features.templatepicker

import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination
import kotlinx.collections.immutable.PersistentSet

fun TemplatePickerScreen(
    groupId: GroupId,
): Destination = TemplatePickerScreen.ForGroup(groupId = groupId)

fun TemplatePickerScreen(
    friends: PersistentSet<UserId>,
): Destination = TemplatePickerScreen.Standalone(memberIds = friends)
