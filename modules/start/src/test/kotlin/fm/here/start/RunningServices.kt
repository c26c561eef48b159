package fm.here.start

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * The host runs the app's own services as the phone's system does (Robolectric only records the requests), in
 * order on the main thread after the call: a started service is created and gets its start command, a bind to it
 * gets the binder its onBind returns, the last unbind reaches onUnbind, and a service stopped with no binding left
 * is destroyed.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class RunningServices : ShadowContextImpl() {
    private class Running(val controller: ServiceController<out Service>) {
        val connections = HashSet<ServiceConnection>()
        var starts = 0
        val waiting = ArrayList<() -> Unit>()
    }

    @Implementation
    override fun startService(service: Intent): ComponentName? {
        super.startService(service)
        val component = component(service) ?: return null
        val services = services
        main.post {
            val running = services[component] ?: run {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<out Service>
                // Known to the system before it is created, so a bind made meanwhile finds it.
                Running(Robolectric.buildService(type, service)).also { services[component] = it; it.controller.create() }
            }
            running.controller.withIntent(service).startCommand(0, ++running.starts)
            running.waiting.apply { forEach { it() } }.clear()
        }
        return component
    }

    @Implementation
    override fun bindService(service: Intent, connection: ServiceConnection, flags: Int): Boolean {
        val component = component(service) ?: return false
        val services = services
        main.post {
            // Without BIND_AUTO_CREATE a bind to a service that isn't running waits for it to be started.
            val running = services[component] ?: return@post
            // One made while the service is created is made again after its start command, in the system's order.
            if (running.starts == 0) return@post running.waiting.plusAssign { bindService(service, connection, flags) }
            if (running.connections.isEmpty()) {
                shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindService(component, running.controller.get().onBind(service))
            }
            running.connections += connection
            bind(service, connection, flags)
        }
        return flags and Context.BIND_AUTO_CREATE == 0 || component in services
    }

    @Implementation
    override fun unbindService(connection: ServiceConnection) {
        super.unbindService(connection)
        val services = services
        main.post {
            val running = services.values.firstOrNull { connection in it.connections } ?: return@post
            running.connections -= connection
            if (running.connections.isEmpty()) running.controller.unbind()
        }
    }

    @Implementation
    override fun stopService(service: Intent): Boolean {
        super.stopService(service)
        val component = component(service) ?: return false
        val services = services
        main.post {
            val running = services[component]?.takeIf { it.connections.isEmpty() } ?: return@post
            services.remove(component)
            running.controller.destroy()
        }
        return component in services
    }

    private fun bind(service: Intent, connection: ServiceConnection, flags: Int) = super.bindService(service, connection, flags)

    private fun component(service: Intent): ComponentName? {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveService(service, 0)?.serviceInfo?.takeIf { it.packageName == app.packageName }
        return info?.let { ComponentName(it.packageName, it.name) }
    }

    private companion object {
        val main get() = Handler(Looper.getMainLooper())

        /** The app's running services, per run of the app. */
        private val running = WeakHashMap<Application, MutableMap<ComponentName, Running>>()
        private val services: MutableMap<ComponentName, Running>
            get() = synchronized(running) { running.getOrPut(RuntimeEnvironment.getApplication()) { ConcurrentHashMap() } }
    }
}
