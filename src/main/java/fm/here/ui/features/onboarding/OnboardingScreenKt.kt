/*
 * Returns the OnboardingScreen singleton typed as a plain Destination.
 */
@file:JvmName("OnboardingScreenKt")

package fm.here.ui.features.onboarding

import fm.here.uicore.navigation.Destination

fun OnboardingScreen(): Destination {
  return OnboardingScreen
}
