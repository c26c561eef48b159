package com.belrorix.camerakit

import android.content.Context
import com.belrorix.camerakit.extension.Extension
import com.belrorix.camerakit.internal.gz2
import com.belrorix.camerakit.internal.he3
import com.belrorix.camerakit.internal.k5
import com.belrorix.camerakit.internal.l5
import com.belrorix.camerakit.internal.sw1
import com.belrorix.camerakit.internal.yt5
import java.io.IOException

object Versions {

    /**
     * This is a fixed value, independent of the assets that versionFrom reads.
     */
    @JvmStatic
    val lensCoreVersion: Int = 330

    /**
     * Uses the application context of the specified [context] to produce a [Version] instance
     * corresponding to the lens core and extensions binaries.
     *
     * @param context an instance of [Context] to be used for reading Camera Kit assets
     * @throws IOException if the version information fails to be read
     * @return a [Version], representing the lens core and extensions binary versions
     */
    @JvmStatic
    @Throws(IOException::class)
    fun versionFrom(context: Context): Version {
        // Only the application context is passed to the asset read below, not the caller's
        // context.
        val applicationContext = context.applicationContext
        // This may be null and is passed to the lookup as it is.
        val registry = Extension.Registry.getOrNull()
        val descriptor = he3()
        // Read for its side effect of loading l5 before the lookup.
        l5.q
        // An IOException from reading the version information reaches the caller.
        return yt5.a(
            descriptor,
            k5.a(applicationContext, null, sw1.a),
            gz2.a(),
            registry
        )
    }
}
