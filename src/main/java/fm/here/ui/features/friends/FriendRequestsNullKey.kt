package fm.here.ui.features.friends

// Default per-item value for the lazy list: always null.
object FriendRequestsNullKey : (Any?) -> Nothing? {
	/**
	 * The return type Nothing? means null is the only possible result.
	 */
	override operator fun invoke(it: Any?) = null
}
