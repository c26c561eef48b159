package fm.here.ui.room

import android.os.SystemClock
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.bp
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.RoomReactionDirectedState
import fm.here.ui.features.room.canvas.RoomReactionState
import fm.here.ui.features.room.canvas.debounced
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How reactions fly and fade on the canvas, and how often particles may be sent. */
@RunWith(RobolectricTestRunner::class)
class ReactionRulesTest {
    private val painter = ColorPainter(Color.Red)

    @Test
    fun aReactionPopsInRisesAndFadesOutOverFourSeconds() = runBlocking(TestFrameClock()) {
        val reaction = RoomReactionState("r", painter, BpOffset(10.bp, 10.bp))
        assertEquals(1f, reaction.alpha, 0.001f)
        assertEquals(0.7f, reaction.scale, 0.001f)
        assertEquals(0f, reaction.translate.y.value, 0.001f)

        reaction.animate()
        // At the end it is gone, back at its normal size, and 300 units higher.
        assertEquals(0f, reaction.alpha, 0.001f)
        assertEquals(1f, reaction.scale, 0.001f)
        assertEquals(-300f, reaction.translate.y.value, 0.01f)
    }

    @Test
    fun aThrownReactionLandsOnItsTargetAndPopsWhenItHits() = runBlocking(TestFrameClock()) {
        val start = BpOffset(0.bp, 0.bp)
        val target = BpOffset(300.bp, (-100).bp)
        val hit = RoomReactionDirectedState("hit", painter, start, target, doesHit = true)
        val miss = RoomReactionDirectedState("miss", painter, start, target, doesHit = false)
        assertEquals(0f, hit.translate.x.value, 0.001f)
        assertEquals(1f, hit.alpha, 0.001f)

        hit.animate()
        miss.animate()
        for (reaction in listOf(hit, miss)) {
            assertEquals(300f, reaction.translate.x.value, 0.01f)
            assertEquals(-100f, reaction.translate.y.value, 0.01f)
            assertEquals(0f, reaction.alpha, 0.001f)
        }
        // A hit grows as it pops; a miss just fades where it lands.
        assertEquals(2f, hit.scale, 0.001f)
        assertEquals(1f, miss.scale, 0.001f)
    }

    @Test
    fun particlesAreSentAtMostThreeTimesASecond() {
        val sent = mutableListOf<Room.Event>()
        val send: (Room.Event) -> Unit = { sent += it }
        val particles = RoomEvent.Particles(rectangle = BpRect(0.bp, 0.bp, 10.bp, 10.bp))
        var asked = 0
        val factory = { asked++; particles }

        SystemClock.setCurrentTimeMillis(100_000)
        send.debounced(factory)
        assertEquals(listOf<Room.Event>(Room.Event.SendDataEvent(particles, true)), sent)

        // 300 ms later is too soon: nothing is built or sent.
        SystemClock.setCurrentTimeMillis(100_300)
        send.debounced(factory)
        assertEquals(1, sent.size)
        assertEquals(1, asked)

        // After more than 333 ms the next one goes out.
        SystemClock.setCurrentTimeMillis(100_334)
        send.debounced(factory)
        assertEquals(2, sent.size)

        // A factory that has nothing to send doesn't use up the turn.
        SystemClock.setCurrentTimeMillis(100_700)
        send.debounced { null }
        SystemClock.setCurrentTimeMillis(100_701)
        send.debounced(factory)
        assertEquals(3, sent.size)
        assertTrue(sent.all { it == Room.Event.SendDataEvent(particles, true) })
    }
}
