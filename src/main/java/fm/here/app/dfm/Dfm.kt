/*
 * Lists the dynamic feature modules with their module names, the class and method names that give
 * each Koin module, and each main interface class, plus a lazy lookup by module name.
 */
package fm.here.app.dfm

import fm.here.uicore.dfm.Advanced
import kotlin.reflect.KClass

enum class Dfm(
    val moduleName: String,
    val koinModuleGetter: Pair<String, String>,
    val mainInterfaceClass: KClass<*>,
) {
    ADVANCED(
        "advanced",
        Pair("fm.here.advanced.koin.AdvancedModuleKt", "getAdvancedModule"),
        Advanced::class,
    ),
    MEDIA(
        "media",
        Pair("fm.here.media.koin.MediaModuleKt", "getMediaModule"),
        Unit::class,
    ),
    WEBRTC(
        "webrtc",
        Pair("fm.here.webrtc.koin.WebRtcModuleKt", "getWebRtcModule"),
        Unit::class,
    ),
    ;

    companion object {
        /**
         * Built on first access; every moduleName here is distinct, so no entry is dropped.
         */
        val entriesByModuleName: Map<String, Dfm> by lazy { entries.associateBy { it.moduleName } }
    }
}
