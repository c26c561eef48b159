/*
 * Declares environment identifiers as constants that wrap fixed strings, and leaves current and
 * default to implementors.
 */
package fm.here.config

import fm.here.core.config.EnvironmentId

public interface EnvironmentIds {
  public val current: EnvironmentId

  public val default: EnvironmentId

  public companion object {
    public val PRODUCTION: EnvironmentId = EnvironmentId("PRODUCTION")

    public val SANDBOX: EnvironmentId = EnvironmentId("SANDBOX")

    public val SANDBOX_ADAM: EnvironmentId = EnvironmentId("SANDBOX-USER1")

    public val SANDBOX_AIMEE: EnvironmentId = EnvironmentId("SANDBOX-USER2")

    public val SANDBOX_KAT2: EnvironmentId = EnvironmentId("SANDBOX-USER3")

    public val REVIVED_DEV: EnvironmentId = EnvironmentId("REVIVED_DEV")

    /**
     * Only REVIVED_DEV is listed, matching the single entry that EnvironmentConfigs.create builds.
     * The other constants are not members of this set.
     */
    public val values: Set<EnvironmentId> = setOf(
      REVIVED_DEV,
    )
  }
}
