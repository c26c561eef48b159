/*
 * Registers camera-kit objects in the inroomScope scope, so each is built once per scope and
 * shared by later lookups. The Session, made from Context, Config's snapApiKey and the error
 * handler's consumer, feeds SnapCamera, the lens repository and the surface IO, while SnapCamera
 * and the image processor source share one SnapLifecycleOwner.
 */
package fm.here.media.snap.koin

import android.content.Context
import com.belrorix.camerakit.Session
import com.belrorix.camerakit.newBuilder
import com.belrorix.camerakit.support.camerax.CameraXImageProcessorSource
import fm.here.base.koin.inroomScope
import fm.here.media.config.Config
import fm.here.media.snap.SnapCamera
import fm.here.media.snap.SnapErrorHandler
import fm.here.media.snap.SnapErrorHandlerImpl
import fm.here.media.snap.SnapLensRepository
import fm.here.media.snap.SnapLensRepositoryImpl
import fm.here.media.snap.SnapLifecycleOwner
import fm.here.media.snap.SnapSurfaceIO
import fm.here.media.snap.SnapSurfaceIOImpl
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose

val SnapModule = module {
  inroomScope {
    // Lookups resolve on first get, so defining SnapLifecycleOwner last is fine; onClose closes
    // the camera when the scope closes.
    scoped {
        SnapCamera(
            get<SnapLifecycleOwner>(),
            get<Session>(),
            get<CameraXImageProcessorSource>()
        )
    }.onClose { it?.close() }

    scoped {
        Session.newBuilder(get<Context>())
            .apiToken(get<Config>().snapApiKey)
            .handleErrorsWith(get<SnapErrorHandlerImpl>().consumer)
            .build()
    }.onClose { it?.close() }

    // Registered under its concrete type, which the Session definition asks for, and bound to
    // SnapErrorHandler, so both lookups get one instance.
    scoped { SnapErrorHandlerImpl() }
        .bind(SnapErrorHandler::class)

    // The camera source is driven by the scoped SnapLifecycleOwner, not any LifecycleOwner
    scoped { CameraXImageProcessorSource(get<Context>(), get<SnapLifecycleOwner>()) }

    scoped {
        SnapLensRepositoryImpl(get<Session>(), get<Config>())
    }.onClose { it?.close() }
        .bind(SnapLensRepository::class)

    scoped {
        SnapSurfaceIOImpl(get<Session>())
    }.onClose { it?.close() }
        .bind(SnapSurfaceIO::class)

    scoped {
        SnapLifecycleOwner()
    }
  }
}
