package com.belrorix.camerakit.adjustments

import com.belrorix.camerakit.ImageProcessor
import com.belrorix.camerakit.common.Consumer
import java.io.Closeable

/**
 * Interface definition for a component which performs image processing, applying various adjustments
 * and effects defined by its [Adjustment]s.
 */
interface AdjustmentsComponent : Closeable {

    /**
     * Base interface for adjustments defined by the component. Represents a basic image modification,
     * which can be applied to the image.
     */
    interface Adjustment {

        /**
         * T ties the value passed to Controller.set to this property's type.
         */
        interface Property<T> {
            /**
             * Get the unique identifier of this property.
             *
             * @return the unique identifier of this property.
             */
            val id: String
        }

        /**
         * The set of properties that this adjustment has.
         *
         * @return the set of properties that this adjustment has.
         */
        val properties: Set<Property<*>>

        /**
         * Interface for a controller of an applied [Adjustment].
         */
        interface Controller {

            /**
             * Set value to [property].
             *
             * @param property property to be modified
             * @param value new value of the property
             * @param <T> property type
             */
            fun <T> set(property: Property<T>, value: T)

            // Every set call is ignored, so no value is ever stored.
            object Noop : Controller {

                override fun <T> set(property: Property<T>, value: T) { /* Do nothing */
                }

            }

        }

    }

    /**
     * Processor of [Adjustment]s allowing to apply them.
     */
    interface Processor : ImageProcessor {

        /**
         * Result of [Processor#apply].
         */
        sealed class Result<T : Adjustment> {

            /**
             * Given [adjustment] is not available.
             */
            data class Unavailable<T : Adjustment>(
                val adjustment: T
            ) : Result<T>()

            /**
             * Given [adjustment] is applied.
             */
            data class Applied<T : Adjustment>(
                val adjustment: T,
                val controller: Adjustment.Controller
            ) : Result<T>()

        }

        /**
         * Apply an [adjustment], delivering the result to a [callback].
         *
         * @param adjustment adjustment to be applied
         * @param callback callback to receive the [Result] of applying the [adjustment]
         * @param <T> type of the adjustment to be applied
         */
        fun <T : Adjustment> apply(adjustment: T, callback: Consumer<Result<T>> = Consumer { })

        /**
         * Check if a [adjustment] is [available] to be applied, delivering the result to
         * a [callback].
         *
         * @param adjustment adjustment to be checked if available
         * @param callback callback to receive the result of the check
         */
        fun available(adjustment: Adjustment, callback: Consumer<Boolean>)

        /**
         * Remove an [adjustment], delivering whether it was actually removed to a [callback].
         *
         * @param adjustment adjustment to be removed
         * @param callback callback to receive the result of the removal
         */
        fun remove(adjustment: Adjustment, callback: Consumer<Boolean> = Consumer { })


        /**
         * Every adjustment is reported unavailable. Each callback is invoked on the calling thread
         * before the method returns.
         */
        object Noop : Processor {

            override fun <T : Adjustment> apply(adjustment: T, callback: Consumer<Result<T>>) {
                // The result wraps the same adjustment instance that was passed in.
                callback.accept(Result.Unavailable(adjustment))
            }

            override fun available(adjustment: Adjustment, callback: Consumer<Boolean>) {
                // This agrees with apply, which never reports Applied.
                callback.accept(false)
            }

            // Nothing is connected, so closing the returned Closeable has no effect.
            override fun connectInput(input: ImageProcessor.Input): Closeable = Closeable { }

            override fun connectOutput(output: ImageProcessor.Output): Closeable = Closeable { }

            // The consumer is never invoked, so no capabilities are ever requested.
            override fun observeRequiredCapabilities(
                onCapabilitiesRequested: Consumer<Set<ImageProcessor.Input.Capability>>
            ): Closeable = Closeable { }

            override fun remove(adjustment: Adjustment, callback: Consumer<Boolean>) {
                // This is always false, since this processor never applies anything.
                callback.accept(false)
            }

        }

    }

    /**
     * Processor used by this [AdjustmentsComponent].
     */
    val processor: Processor
        get() = Processor.Noop

    /**
     * Releases the resources held by this component.
     */
    override fun close()

    /**
     * Closing has no effect, and the processor never applies any adjustment.
     */
    object Noop : AdjustmentsComponent {

        // This is the same instance as the interface's default getter.
        override val processor: Processor = Processor.Noop

        override fun close() { /* Do nothing */
        }

    }

}
