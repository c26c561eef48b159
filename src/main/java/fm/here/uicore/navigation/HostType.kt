package fm.here.uicore.navigation

/**
 * Represents the hierarchical position of a screen within the application's navigation
 * architecture.
 */
sealed interface HostType {
  /** Represents a screen that is hosted within a sheet. */
  data object Sheet : HostType

  /** Represents a screen with a parent screen in the navigation hierarchy. */
  data class Embedded(val parent: HostType) : HostType

  /**
   * Represents the root level of the navigation hierarchy. Root-level screens are the top-most
   * screens in the navigation stack.
   */
  data object Root : HostType
}
