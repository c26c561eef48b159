/*
 * Builds the state for a sheet that remixes one image on a mural. The presenter watches the
 * mural's elements for the one whose id matches the base element id, then follows that element's
 * creator profile to build the header label and avatar. Remix categories from the repository
 * become one page per category, followed by a search page. Events either forward nested navigation
 * to the navigator or close the sheet with the chosen image as its result.
 */
package fm.here.ui.features.groups.remix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.foundation.onNavEvent
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.data.immutableListOf
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.groups.MuralRemixRepository
import fm.here.core.features.groups.data.MuralRemixCategory
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class MuralRemixPresenter(
    private val boardElementRepository: BoardElementRepository,
    private val muralRemixRepository: MuralRemixRepository,
    private val navigator: Navigator,
    private val screen: MuralRemixSheet,
    val userProfileRepository: UserProfileRepository,
) : Presenter<MuralRemix.State> {

    @Composable
    override fun present(): MuralRemix.State {
        // The mural element that is being remixed, or null while it isn't loaded.
        val element by rememberStateFlowAsState {
            // A missing result is treated as an empty list, so the element stays null instead of
            // failing when the mural has no loaded elements.
            boardElementRepository
                .observe(screen.muralId)
                .mapState { it.result ?: emptyImmutableList() }
                .mapState { it.firstOrNull { element -> element.id == screen.baseElementId } }
        }
        val elementCreator by retainedFlowState<UserProfile?>(
            initialState = null,
        ) {
            // Emits only once the element and its creator are known; flatMapLatest drops the
            // previous profile subscription whenever the creator id changes.
            snapshotFlow { element?.createdBy }
                .filterNotNull()
                .flatMapLatest { userProfileRepository.observe(it) }
                .map { it.result }
        }

        // Any element that is not an image, and an element that is still null, both report
        // ImageType.Unknown.
        val imageType by remember { derivedStateOf { ((element as? BoardElement.Image)?.imageType ?: BoardElement.ImageType.Unknown) } }

        val data by rememberStateFlowAsState {
            muralRemixRepository.allCategories
        }
        val pages by remember {
            // Pages follow MuralRemixCategory.entries order, with Search always last, so N
            // categories give N+1 pages. Each category's items stay null until the repository has
            // emitted data.
            derivedStateOf {
                (
                    immutableListOf<MuralRemixPage>() +
                        MuralRemixCategory.entries.map { category ->
                            MuralRemixPage.CategoryPage(
                                category = category,
                                items = data?.get(category),
                            )
                        } +
                        MuralRemixPage.Search
                    ).toImmutableList()
            }
        }
        val topLabel by remember {
            derivedStateOf {
                val displayName = elementCreator?.displayName.orEmpty()
                when {
                    // A missing profile and a blank display name both fall back to the generic
                    // label.
                    displayName.isBlank() -> "Remix image"
                    else -> "Remix $displayName's image"
                }
            }
        }
        val summary = elementCreator?.toDesign()

        return MuralRemix.State(
            topLabel = topLabel,
            elementCreatorAvatar = summary,
            elementType = imageType,
            pages = pages,
            send = { event ->
                when (event) {
                    is MuralRemix.Event.SubNavHostEvent -> navigator.onNavEvent(event.event)
                    is MuralRemix.Event.OnItemClick -> {
                        // Popping closes the sheet and returns the chosen image's URL and size,
                        // tagged with the base element id, as the navigation result.
                        navigator.pop(
                            result = MuralRemixResult(
                                url = event.imageUrl,
                                size = event.size,
                                baseElementId = screen.baseElementId,
                            ),
                        )
                    }
                }
            },
        )
    }
}
