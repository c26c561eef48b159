package fm.here.core.features.friends

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet

class MergeFriendsResults {
	// Keeps the previous result when the current one has none, but reports the current error
	suspend operator fun invoke(
		previous: ResultWithError<PersistentSet<UserId>, FriendsError>,
		current: ResultWithError<PersistentSet<UserId>, FriendsError>,
	): ResultWithError<PersistentSet<UserId>, FriendsError> = when {
		// An empty friend list still counts as a result and replaces the previous set. Only a
		// failure keeps the old one.
		current.result != null -> current
		else -> ResultWithError(previous.result, current.error)
	}
}
