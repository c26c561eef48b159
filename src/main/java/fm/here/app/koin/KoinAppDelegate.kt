/*
 * Starts Koin, loads the modules, and opens and closes two nested child scopes that follow the
 * signed-in user and the current room. The constructor starts Koin and registers this delegate as
 * a singleton. It then calls onPrepared with the build config, environment config and stored
 * prefs, and creates eager instances. A coroutine on the root CoroutineScope watches the user id:
 * a new id opens the authed scope, and inside it a second collector opens or closes the inroom
 * scope as the room id changes. The two nullable fields record which scopes are open, and check
 * calls require scopes to be opened and closed in nested order.
 */
package fm.here.app.koin

import android.app.Application
import android.os.SystemClock
import fm.here.app.log.KoinTimberLogger
import fm.here.base.data.BuildConfig
import fm.here.base.data.UserId
import fm.here.base.koin.closeAuthedScope
import fm.here.base.koin.closeInroomScope
import fm.here.base.koin.createAuthedEagerInstances
import fm.here.base.koin.createAuthedScope
import fm.here.base.koin.createInroomEagerInstances
import fm.here.base.koin.createInroomScope
import fm.here.base.koin.getRootScope
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.BoardId
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.room.RoomManager
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module
import timber.log.Timber

internal class KoinAppDelegate(
    private val application: Application,
    private val appModule: Module,
    internal val immediateDispatcher: CoroutineDispatcher,
    private val onPrepared: (BuildConfig, EnvironmentConfig, StoredPrefs) -> Unit
) {
    private val koinApplication: KoinApplication
    private val rootScope: Scope
    /**
     * Holds the open user scope. It is assigned only after onCreate has run, and it is cleared
     * before the scope is actually closed.
     */
    private var authedScope: Scope? = null
    /**
     * Holds the open room scope. It is set only while authedScope is set, because
     * createInroomScope checks that the authed scope matches.
     */
    private var inroomScope: Scope? = null

    init {
        // Init Koin
        koinApplication = startKoin {
            logger(KoinTimberLogger)

            // Provide the Android Context
            androidContext(application.applicationContext)

            // Modules can't override each other's definitions
            allowOverride(false)
        }
        // Kept for later calls. The init block below shadows it with a local of the same name.
        rootScope = koinApplication.getRootScope()

        // The timing covers module loading, onPrepared and eager creation, but not startKoin
        // itself.
        val loadStartMs = SystemClock.elapsedRealtime()

        // Load the pre-check module, then this delegate and the app module
        koinApplication.modules(AppPreCheckModule)
        // Declaring the delegate as a single lets module definitions resolve it. Because overrides
        // are disabled, appModule cannot also define this type.
        koinApplication.modules(
            module { single { this@KoinAppDelegate } },
            appModule
        )

        val rootScope = koinApplication.getRootScope()
        val buildConfig = rootScope.get<BuildConfig>()
        val envConfig = rootScope.get<EnvironmentConfig>()

        // Boot
        onPrepared(buildConfig, envConfig, rootScope.get())

        // Eager singletons are created only after onPrepared has run.
        koinApplication.createEagerInstances()

        val loadDurationMs = (SystemClock.elapsedRealtime() - loadStartMs).toInt()
        log.i("Loaded all modules in $loadDurationMs ms")

        // Listen to auth changes
        this.rootScope.get<CoroutineScope>().launch(immediateDispatcher) {
            // The map and distinctUntilChanged steps ignore user updates that keep the same id,
            // and dropWhile skips the nulls before the first login. For example, the ids null,
            // null, A, A, null create A's scope once and then close it once.
            this@KoinAppDelegate.rootScope.get<AuthManager>().user.map { it?.id }
                .distinctUntilChanged().dropWhile { it == null }
                .collect { userId ->
                    if (userId != null) {
                        // The room collector is launched inside onCreate, so it lives in the
                        // authed scope's CoroutineScope.
                        createAuthedScope(userId!!) {
                            val authedScope = it

                            // Listen to room changes
                            authedScope.get<CoroutineScope>().launch(immediateDispatcher) {
                                // dropWhile skips nulls until a room is first entered, so
                                // closeInroomScope is not called with no room open.
                                authedScope.get<RoomManager>().roomId()
                                    .dropWhile { it == null }
                                    .collect { roomId ->
                                        if (roomId != null) {
                                            createInroomScope(authedScope, roomId!!)
                                        } else {
                                            closeInroomScope()
                                        }
                                    }
                            }
                        }
                    } else {
                        closeAuthedScope()
                    }
                }
        }
    }

    companion object {
        /**
         * The getter builds a tagged tree on each access.
         */
        private val log: Timber.Tree get() = Timber.tag("Koin")
    }

    /**
     * Loads a module after startup. If scopes are already open, eager instances are created again
     * for them so that the new module's eager definitions take effect in the current session.
     */
    fun add(name: String, module: Module) {
        log.i("Adding $name module..")
        val startMs = SystemClock.elapsedRealtime()
        koinApplication.modules(module)
        if (authedScope != null) {
            createSupportedAuthedEagerInstances()
        }
        if (inroomScope != null) {
            koinApplication.createInroomEagerInstances()
        }
        val durationMs = (SystemClock.elapsedRealtime() - startMs).toInt()
        log.i("Added $name module in $durationMs ms")
    }


    private fun createAuthedScope(userId: UserId, onCreate: (Scope) -> Unit) {
        log.i("Creating authed scope for ${userId}..")
        // Throws IllegalStateException if a user scope is already open.
        check(authedScope == null)
        val authedStartMs = SystemClock.elapsedRealtime()
        // The user id is declared in the scope so that definitions in this scope can inject it.
        val authedScope = koinApplication.createAuthedScope().apply {
            declare<UserId>(userId)
        }
        onCreate(authedScope)
        this.authedScope = authedScope
        createSupportedAuthedEagerInstances()
        val authedDurationMs = (SystemClock.elapsedRealtime() - authedStartMs).toInt()
        log.i("Created authed scope for $userId in $authedDurationMs ms")
    }

    /**
     * Closes the room scope first, so the child scope is never left open without its parent.
     */
    internal fun closeAuthedScope() {
        if (inroomScope != null) {
            closeInroomScope()
        }
        log.i("Closing authed scope..")
        check(authedScope != null)
        // The field is cleared at once so that a later login can open a new scope. The actual
        // close runs in a root-scope coroutine that starts UNDISPATCHED, on the caller's thread
        // until its first suspension.
        authedScope = null
        val rootScope = rootScope
        rootScope.get<CoroutineScope>().launch(start = CoroutineStart.UNDISPATCHED) {
            val startMs = SystemClock.elapsedRealtime()
            koinApplication.closeAuthedScope()
            val durationMs = (SystemClock.elapsedRealtime() - startMs).toInt()
            log.i("Closed authed scope in $durationMs ms")
        }
    }

    private fun createSupportedAuthedEagerInstances() {
        val rootScope = rootScope
        // Authed eager instances are skipped entirely when the environment config reports
        // isRevived.
        if (!rootScope.get<EnvironmentConfig>().isRevived) {
            koinApplication.createAuthedEagerInstances()
        }
    }

    private fun createInroomScope(authedScope: Scope, roomId: BoardId) {
        log.i("Creating inroom scope for ${roomId}..")
        // Requires that the room scope belongs to the user scope that is currently open.
        check(authedScope == this.authedScope)
        check(inroomScope == null)
        val inroomStartMs = SystemClock.elapsedRealtime()
        val inroomScope = koinApplication.createInroomScope().apply {
            declare<BoardId>(roomId)
            // Linking lets the inroom scope resolve definitions from the authed scope.
            linkTo(authedScope)
        }
        this.inroomScope = inroomScope
        koinApplication.createInroomEagerInstances()
        val inroomDurationMs = (SystemClock.elapsedRealtime() - inroomStartMs).toInt()
        log.i("Created inroom scope for $roomId in $inroomDurationMs ms")
    }

    internal fun closeInroomScope() {
        log.i("Closing inroom scope..")
        check(inroomScope != null)
        inroomScope = null
        // Requires an open authed scope. The close job runs in that scope's CoroutineScope rather
        // than the root one.
        val authedScope = authedScope!!
        authedScope.get<CoroutineScope>().launch(start = CoroutineStart.UNDISPATCHED) {
            val startMs = SystemClock.elapsedRealtime()
            koinApplication.closeInroomScope()
            val durationMs = (SystemClock.elapsedRealtime() - startMs).toInt()
            log.i("Closed inroom scope in $durationMs ms")
        }
    }
}
