/*
 * Lists the onboarding steps in declaration order: name, username, avatar.
 */
package fm.here.ui.features.welcome

internal enum class OnboardingStep {
    Name,
    Username,
    Avatar,
}
