package fm.here.ui.features.welcome

/**
 * Declaration order fixes each step's ordinal and entries order; reordering changes both.
 */
private enum class OnboardingStep {
    Name,
    Username,
    Avatar,
}
