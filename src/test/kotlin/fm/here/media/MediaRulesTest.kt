/*
 * Exercises the media module under Robolectric. Background removal runs on a synthetic bitmap, and
 * live segmentation on a hand-built 4x4 RGBA buffer. The downloader test uses FakeDownloadManager
 * and shadow content-resolver streams, so no network or storage is involved. Completion reaches
 * MediaDownloader through ACTION_DOWNLOAD_COMPLETE broadcasts delivered by idling the main looper;
 * results are then read from observeCompletedDownloads.
 */
package fm.here.media

import android.app.DownloadManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import fm.here.media.downloader.Downloadable
import fm.here.media.downloader.MediaDownloader
import fm.here.media.segmentation.ImageBackgroundRemovalImpl
import fm.here.media.segmentation.LiveBackgroundRemoval.Companion.isPerson
import fm.here.media.segmentation.LiveBackgroundRemovalImpl
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    /**
     * Robolectric application context shared by all three tests.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A white square of [size] with a red block of [block] pixels in the middle. */
    private fun picture(size: Int, block: Int): Bitmap =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            // For size 20 and block 10, start is 5, so red fills pixels 5 to 14 in both
            // directions.
            val start = (size - block) / 2
            for (x in 0 until size) for (y in 0 until size) {
                setPixel(x, y, if (x - start in 0 until block && y - start in 0 until block) Color.RED else Color.WHITE)
            }
        }

    /**
     * The red block differs from the white border, so it stays red while the border turns
     * transparent, including edge pixel (19, 4).
     */
    @Test
    fun backgroundRemovalCutsOutWhatDiffersFromTheBorder() = runBlocking {
        val removal = ImageBackgroundRemovalImpl(context, Dispatchers.Unconfined)

        val sticker = removal.removeBackground(picture(20, 10)).getOrThrow()
        assertEquals(Color.TRANSPARENT, sticker.getPixel(0, 0))
        assertEquals(Color.TRANSPARENT, sticker.getPixel(19, 4))
        assertEquals(Color.RED, sticker.getPixel(5, 5))
        assertEquals(Color.RED, sticker.getPixel(14, 14))
        assertTrue(sticker.hasAlpha())

        // One subject pixel in 400 leaves more than 95% transparent: no sticker.
        val failure = removal.removeBackground(picture(20, 1)).exceptionOrNull()
        assertEquals("Failed to generate a proper sticker", failure?.message)
    }

    /**
     * Two frames with the same timestamp 1 yield one mask, so the second counts as stale. The
     * person pixels are the white centre.
     */
    @Test
    fun liveBackgroundRemovalMarksThePersonAndDropsStaleFrames() {
        val masks = mutableListOf<ByteBuffer>()
        val removal = LiveBackgroundRemovalImpl(context, 4, 4)
        removal.setOnFrameProcessedListener { masks += it }
        // RGBA frame: black border, white 2x2 centre.
        val frame = ByteBuffer.allocateDirect(4 * 4 * 4)
        for (i in 0 until 16) {
            // i / 4 is the row and i % 4 the column, so rows and columns 1 to 2 give indices 5, 6,
            // 9 and 10.
            val centre = i / 4 in 1..2 && i % 4 in 1..2
            val value = (if (centre) 0xff else 0).toByte()
            frame.put(i * 4, value).put(i * 4 + 1, value).put(i * 4 + 2, value).put(i * 4 + 3, 0xff.toByte())
        }

        removal.processFrame(frame, 1)
        removal.processFrame(frame, 1)

        assertEquals(1, masks.size)
        val person = (0 until 16).filter { masks[0][it].isPerson() }
        assertEquals(listOf(5, 6, 9, 10), person)
        removal.release()
    }

    @Test
    fun downloaderNamesFilesAfterTheDownloadableAndKeepsThemInsideHere() {
        // The finished download's content; the resolver serves bytes 1, 2, 3 from it.
        val downloaded = Uri.parse("content://downloads/my_downloads/1")
        val resolver = shadowOf(context.contentResolver)
        resolver.registerInputStream(downloaded, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Robolectric's resolver gives the first insert the id 1.
        val saved = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1)
        // Captures what the downloader writes to the new MediaStore entry.
        val copy = ByteArrayOutputStream()
        resolver.registerOutputStream(saved, copy)
        val downloadManager = FakeDownloadManager(context, downloaded)
        val downloader = MediaDownloader(
            context, CoroutineScope(Dispatchers.Unconfined), downloadManager, Dispatchers.Unconfined,
            MediaScannerConnection(context, null),
        )
        // Two downloads: a voice note in folder chat, and an image whose folder climbs out with
        // ../.
        val memo = Downloadable.VoiceNote("memo", Uri.parse("https://example.org/memo"), folderName = "chat")
        val escaping = Downloadable.Image("x", Uri.parse("https://example.org/x"), folderName = "../../Music")

        downloader.downloadMedia(memo)
        downloader.downloadMedia(escaping)
        // Ids 1 and 2 match what FakeDownloadManager.enqueue handed out for the two downloads.
        for (id in 1L..2L) {
            context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
        // Delivers the queued broadcasts so the downloader processes both completions.
        shadowOf(Looper.getMainLooper()).idle()

        val results = downloader.observeCompletedDownloads().value
        assertEquals(saved, results.getValue(memo).getOrThrow())
        val inserted = resolver.insertStatements.single().contentValues
        // No MIME type from the download: a voice note is audio/mp4 with the extension m4a.
        assertEquals("memo.m4a", inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("audio/mp4", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Recordings/Here/chat", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(listOf<Byte>(1, 2, 3), copy.toByteArray().toList())
        // Only the copied download is removed from the DownloadManager.
        assertEquals(listOf(1L), downloadManager.removed)

        // The ../ folder fails with IllegalArgumentException, and its download 2 is left in place.
        assertTrue(results.getValue(escaping).exceptionOrNull() is IllegalArgumentException)
        assertFalse(2L in downloadManager.removed)
        downloader.close()
    }

    /** DownloadManager whose every download has finished into [downloaded]. */
    private class FakeDownloadManager(context: Context, private val downloaded: Uri) : DownloadManager(context) {
        private var lastId = 0L
        val removed = mutableListOf<Long>()

        override fun enqueue(request: Request): Long = ++lastId

        override fun query(query: Query): Cursor =
            MatrixCursor(arrayOf(COLUMN_STATUS, COLUMN_REASON)).apply { addRow(arrayOf<Any>(STATUS_SUCCESSFUL, 0)) }

        override fun getUriForDownloadedFile(id: Long): Uri = downloaded

        override fun remove(vararg ids: Long): Int {
            removed += ids.toList()
            return ids.size
        }
    }
}
