// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.lenses

import com.belrorix.camerakit.common.Consumer
import com.belrorix.camerakit.lenses.LensesComponent.Carousel
import com.belrorix.camerakit.lenses.LensesComponent.Processor
import com.belrorix.camerakit.lenses.LensesComponent.Repository

/** Runs a block only for results and events of one kind. */
object Lenses {
    @JvmStatic
    fun whenHasFirst(result: Repository.Result, block: Consumer<LensesComponent.Lens>) {
        if (result is Repository.Result.Some && result.lenses.isNotEmpty()) block.accept(result.lenses.first())
    }

    @JvmStatic
    fun whenHasSome(result: Repository.Result, block: Consumer<List<LensesComponent.Lens>>) {
        if (result is Repository.Result.Some && result.lenses.isNotEmpty()) block.accept(result.lenses)
    }

    @JvmStatic
    fun whenApplied(event: Processor.Event, block: Consumer<Processor.Event.Applied>) {
        if (event is Processor.Event.Applied) block.accept(event)
    }

    @JvmStatic
    fun whenFirstFrameProcessed(event: Processor.Event, block: Consumer<Processor.Event.FirstFrameProcessed>) {
        if (event is Processor.Event.FirstFrameProcessed) block.accept(event)
    }

    @JvmStatic
    fun whenIdle(event: Processor.Event, block: Consumer<Processor.Event.Idle>) {
        if (event is Processor.Event.Idle) block.accept(event)
    }

    @JvmStatic
    fun whenActivated(event: Carousel.Event, block: Consumer<Carousel.Event.Activated>) {
        if (event is Carousel.Event.Activated) block.accept(event)
    }

    @JvmStatic
    fun whenActivatedWithLens(event: Carousel.Event, block: Consumer<Carousel.Event.Activated.WithLens>) {
        if (event is Carousel.Event.Activated.WithLens) block.accept(event)
    }

    @JvmStatic
    fun whenActivatedIdle(event: Carousel.Event, block: Consumer<Carousel.Event.Activated.Idle>) {
        if (event is Carousel.Event.Activated.Idle) block.accept(event)
    }

    @JvmStatic
    fun whenDeactivated(event: Carousel.Event, block: Consumer<Carousel.Event.Deactivated>) {
        if (event is Carousel.Event.Deactivated) block.accept(event)
    }
}
