// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.belrorix.camerakit.common.Consumer
import com.belrorix.camerakit.lenses.LensesComponent
import java.io.Closeable

/** A camera session; closing it disconnects every input and output of its [processor]. */
interface Session : Closeable {
    val processor: ImageProcessor
    val lenses: LensesComponent

    class Builder internal constructor(
        private val context: Context,
        private val lifecycleOwner: LifecycleOwner?,
    ) {
        private var apiToken: String? = null
        private var errorHandler: Consumer<Throwable> = Consumer { }
        private val lensesBuilder = LensesComponent.Builder()

        fun apiToken(apiToken: String): Builder = apply { this.apiToken = apiToken }

        fun handleErrorsWith(errorHandler: Consumer<Throwable>): Builder = apply { this.errorHandler = errorHandler }

        fun configureLenses(withBuilder: Consumer<LensesComponent.Builder>): Builder =
            apply { withBuilder.accept(lensesBuilder) }

        fun build(): Session = NoLensSession(errorHandler)
    }

    companion object
}

/**
 * A session without an AR engine: its processor keeps the inputs and outputs connected to it but
 * renders nothing, and its lens repository holds no lenses (no lens service is reachable), so a
 * lens is never applied.
 */
private class NoLensSession(private val errorHandler: Consumer<Throwable>) : Session {
    private val inputs = mutableListOf<ImageProcessor.Input>()
    private val outputs = mutableListOf<ImageProcessor.Output>()

    override val processor: ImageProcessor = object : ImageProcessor {
        override fun connectInput(input: ImageProcessor.Input): Closeable {
            synchronized(inputs) { inputs += input }
            return Closeable { synchronized(inputs) { inputs -= input } }
        }

        override fun connectOutput(output: ImageProcessor.Output): Closeable {
            synchronized(outputs) { outputs += output }
            return Closeable { synchronized(outputs) { outputs -= output } }
        }

        /** No lens is applied, so nothing asks the input for a capability. */
        override fun observeRequiredCapabilities(
            onCapabilitiesRequested: Consumer<Set<ImageProcessor.Input.Capability>>,
        ): Closeable {
            onCapabilitiesRequested.accept(emptySet())
            return Closeable { }
        }
    }

    override val lenses: LensesComponent = object : LensesComponent {
        override val repository = object : LensesComponent.Repository {
            override fun get(queryCriteria: LensesComponent.Repository.QueryCriteria, onResult: Consumer<LensesComponent.Repository.Result>) =
                onResult.accept(LensesComponent.Repository.Result.None)

            override fun observe(
                queryCriteria: LensesComponent.Repository.QueryCriteria,
                onResult: Consumer<LensesComponent.Repository.Result>,
            ): Closeable {
                onResult.accept(LensesComponent.Repository.Result.None)
                return Closeable { }
            }
        }

        override val processor = object : LensesComponent.Processor {
            override fun apply(
                lens: LensesComponent.Lens,
                launchData: LensesComponent.Lens.LaunchData,
                callback: Consumer<Boolean>,
            ) {
                errorHandler.accept(UnsupportedOperationException("No lens engine: lens ${lens.id} is not applied"))
                callback.accept(false)
            }

            override fun clear(callback: Consumer<Boolean>) = callback.accept(true)

            override fun observe(onEvent: Consumer<LensesComponent.Processor.Event>): Closeable {
                onEvent.accept(LensesComponent.Processor.Event.Idle)
                return Closeable { }
            }
        }

        override fun close() = Unit
    }

    override fun close() {
        synchronized(inputs) { inputs.clear() }
        synchronized(outputs) { outputs.clear() }
    }
}
