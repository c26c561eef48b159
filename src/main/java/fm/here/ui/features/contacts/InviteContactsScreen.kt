/*
 * Exposes the invite-contacts sheet as a Destination through a function call.
 */
package fm.here.ui.features.contacts

import fm.here.uicore.navigation.Destination

fun InviteContactsSheet(): Destination = InviteContactsSheet
