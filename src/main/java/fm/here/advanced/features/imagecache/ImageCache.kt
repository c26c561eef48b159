/*
 * Holds the events and UI state for a screen that shows and clears image caches. State carries
 * used and maximum byte counts for one memory cache and four disk caches, plus a send callback
 * that passes each Event to the presenter. The nested CacheBytes turns raw byte counts into
 * display strings, computing each one once on first read.
 */
package fm.here.advanced.features.imagecache

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import java.text.NumberFormat

@Suppress("ConstPropertyName")
object ImageCache {
	sealed interface Event: CircuitUiEvent {
		data object ClearDefaultDiskCache: Event

		data object ClearAvatarDiskCache: Event

		data object ClearUiDiskCache: Event

		data object ClearPickerDiskCache: Event

		data object ClearMemoryCache: Event

		data object GoBack: Event
	}

	private val numberFormat = NumberFormat.getInstance()

	/**
	 * Null gives "-" and other values are grouped per the default locale, such as "1,024".
	 */
	private fun Long?.format(): String {
		return this?.let(numberFormat::format) ?: "-"
	}

	private fun Int?.format(): String {
		return this?.let(numberFormat::format) ?: "-"
	}

	data class State(
		val memoryCache: CacheBytes,
		val avatarDiskCache: CacheBytes,
		val defaultDiskCache: CacheBytes,
		val pickerDiskCache: CacheBytes,
		val uiDiskCache: CacheBytes,
		val send: (Event) -> Unit,
	): CircuitUiState {
		data class CacheBytes(val maxBytes: Long?, val usedBytes: Long?) {
			/**
			 * Integer division gives whole kilobytes, so 1,536,000 bytes shows as "1,500".
			 */
			val max by lazy { maxBytes?.div(1024).format() }
			val used by lazy { usedBytes?.div(1024).format() }
			/**
			 * For example, 512 used of 2048 max gives 25, shown as "25%". A null value or a max of
			 * zero shows "--%" and skips the division by zero.
			 */
			val percentage by lazy {
				if (
					maxBytes != null &&
					maxBytes > 0 &&
					usedBytes != null
				) {
					usedBytes * 100 / maxBytes
				} else {
					null
				}?.let { "$it%" } ?: "--%"
			}
		}
	}
}
