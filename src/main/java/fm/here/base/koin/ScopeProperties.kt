package fm.here.base.koin

import org.koin.core.scope.Scope

// The authed and in-room scopes as properties, as the callers read them.

val authedScope: Scope @JvmName("authedScope") get() = getAuthedScope()

val authedScopeOrNull: Scope? @JvmName("authedScopeOrNull") get() = getAuthedScopeOrNull()

val inroomScope: Scope @JvmName("inroomScope") get() = getInroomScope()

val inroomScopeOrNull: Scope? @JvmName("inroomScopeOrNull") get() = getInroomScopeOrNull()
