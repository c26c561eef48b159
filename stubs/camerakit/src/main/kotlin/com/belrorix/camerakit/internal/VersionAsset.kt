// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
// The SDK's obfuscated helpers that Versions.versionFrom calls, as plain code: read the version
// asset (a properties file) and pick the lens core entry for this device's ABI.
@file:Suppress("ClassName")

package com.belrorix.camerakit.internal

import android.content.Context
import android.os.Build
import com.belrorix.camerakit.Version
import com.belrorix.camerakit.extension.Extension
import java.io.IOException
import java.util.Properties

/** Names of the entries in the version asset. */
class he3(val lensCoreKey: String = "lensCore", val extensionKeyPrefix: String = "extension.")

/** Path of the version asset. */
object sw1 {
    @JvmField
    val a: String = "camerakit/versions.properties"
}

/** Loaded before a version lookup; the stand-in has no native library to load. */
object l5 {
    @JvmField
    val q: Unit = Unit
}

object k5 {
    /** The entries of the asset at [path], over [defaults]. */
    @JvmStatic
    @Throws(IOException::class)
    fun a(context: Context, defaults: Properties?, path: String): Properties =
        Properties(defaults).apply { context.assets.open(path).use { load(it) } }
}

object gz2 {
    /** The device's preferred ABI; lens core binaries are built per ABI. */
    @JvmStatic
    fun a(): String = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()
}

object yt5 {
    /**
     * The lens core version for [abi] (entry "<lensCoreKey>.<abi>", else "<lensCoreKey>") and the
     * version of each extension in [registry].
     */
    @JvmStatic
    @Throws(IOException::class)
    fun a(descriptor: he3, entries: Properties, abi: String, registry: Extension.Registry?): Version {
        val lensCore = entries.getProperty("${descriptor.lensCoreKey}.$abi")
            ?: entries.getProperty(descriptor.lensCoreKey)
            ?: throw IOException("No ${descriptor.lensCoreKey} entry in the version asset")
        val extensions = registry?.extensions.orEmpty().associate { extension ->
            extension.name to (entries.getProperty(descriptor.extensionKeyPrefix + extension.name)
                ?: throw IOException("No version for extension ${extension.name}"))
        }
        return Version(lensCore, extensions)
    }
}
