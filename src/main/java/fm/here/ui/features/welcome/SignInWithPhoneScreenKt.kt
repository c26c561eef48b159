/*
 * Function that returns the SignInWithPhoneScreen singleton typed as a Destination.
 */
@file:JvmName("SignInWithPhoneScreenKt")

package fm.here.ui.features.welcome

import fm.here.uicore.navigation.Destination

fun SignInWithPhoneScreen(): Destination = SignInWithPhoneScreen
