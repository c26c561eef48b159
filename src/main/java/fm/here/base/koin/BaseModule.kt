package fm.here.base.koin

import android.content.Context
import android.content.res.Resources
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.datetime.Clock
import org.koin.dsl.module

val BaseModule = module {
    // The factory adds a plain Job here, so previous[Job] in the child scopes is never null.
    single<CoroutineScope> { CoroutineScope(Dispatchers.Main) }
    single<Random> { Random.Default }
    single<Resources> { (get<Context>()).resources }
    single<Clock> { Clock.System }

    authedScope {
        // Child scope whose supervisor job is parented to the root scope's job
        scoped<CoroutineScope> {
            val previous = getRootScope().get<CoroutineScope>().coroutineContext
            // A failed coroutine here cancels neither its siblings nor the parent, while
            // cancelling the parent scope still cancels this one.
            CoroutineScope(previous + SupervisorJob(previous[Job]))
        }
    }

    inroomScope {
        // Child scope whose supervisor job is parented to the authed scope's job
        scoped<CoroutineScope> {
            val previous = getAuthedScope().get<CoroutineScope>().coroutineContext
            CoroutineScope(previous + SupervisorJob(previous[Job]))
        }
    }
}
