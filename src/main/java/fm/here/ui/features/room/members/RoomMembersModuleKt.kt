/*
 * Registers Koin factories that build the presenter and the UI for the room members sheet. Both
 * are keyed by a TypeQualifier on RoomMembersSheet, so a lookup for that screen reaches these
 * entries. The caller passes parameters by position: the screen, navigator and circuit context for
 * the presenter, and the screen and context for the UI. The presenter takes its repositories, room
 * id and user id from inroomScope, and it gets a newly built RoomWaitlistPresenter that shares the
 * same navigator. Because these are factories, each lookup runs its block again.
 */
package fm.here.ui.features.room.members

import android.content.res.Resources
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.inroomScope
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.ui.features.room.waitlist.RoomWaitlistPresenter
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val RoomMembersModule: Module = module {
    // Parameters are read by index, so the caller must pass them in the order screen, navigator,
    // context, or the typed get at that index fails.
    factory<Presenter<*>>(TypeQualifier(RoomMembersSheet::class)) {
        val screen = it.get<RoomMembersSheet>(0)
        val navigator = it.get<Navigator>(1)
        val context = it.get<CircuitContext>(2)
        // All dependencies come from the in-room scope, resolved once per presenter
        val scope = inroomScope
        // The waitlist presenter is built inline rather than resolved, so each
        // RoomMembersPresenter owns its own instance, wired to the same navigator, room id and
        // user id as its parent.
        RoomMembersPresenter(
            analytics = scope.get<Analytics>(),
            deeplinks = scope.get<Deeplinks>(),
            friendsRepository = scope.get<FriendsRepository>(),
            resources = scope.get<Resources>(),
            roomId = scope.get<BoardId>(),
            roomMemberRepository = scope.get<RoomMemberRepository>(),
            roomPresenceRepository = scope.get<RoomPresenceRepository>(),
            roomRepository = scope.get<RoomRepository>(),
            chatRepository = scope.get<ChatRepository>(),
            userProfileRepository = scope.get<UserProfileRepository>(),
            userId = scope.get<UserId>(),
            waitlistPresenter =
            RoomWaitlistPresenter(
                analytics = scope.get<Analytics>(),
                friendsRepository = scope.get<FriendsRepository>(),
                navigator = navigator,
                roomId = scope.get<BoardId>(),
                roomMemberRepository = scope.get<RoomMemberRepository>(),
                roomWaitlistRepository = scope.get<RoomWaitlistRepository>(),
                userId = scope.get<UserId>(),
                userProfileRepository = scope.get<UserProfileRepository>(),
            ),
            navigator = navigator,
        )
    }
    // The UI parameters sit at indices 0 and 1, one fewer than the presenter's, because no
    // navigator is passed here.
    factory<Ui<*>>(TypeQualifier(RoomMembersSheet::class)) {
        val screen = it.get<RoomMembersSheet>(0)
        val context = it.get<CircuitContext>(1)
        // The in-room scope is read here as well, even though the UI needs nothing from it
        inroomScope
        // RoomMembersUi is an object, so every lookup through this factory returns that same
        // instance.
        RoomMembersUi
    }
}
