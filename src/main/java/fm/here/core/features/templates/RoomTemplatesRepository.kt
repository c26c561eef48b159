/*
 * Turns a room template service into core models for callers. Categories come through one shared
 * StateFlow. Search and random-template fetch are suspend calls that convert success values and
 * pass failures through unchanged. The category flow is built on first access: categories that
 * fail to parse are logged and dropped, and a failed load keeps the previous categories next to
 * the new error.
 */
package fm.here.core.features.templates

import fm.here.api.features.templates.service.RoomTemplateService
import fm.here.base.data.ResultWithError
import fm.here.core.features.templates.data.RoomTemplate
import fm.here.core.features.templates.data.RoomTemplateCategory
import fm.here.core.features.templates.data.RoomTemplateError
import fm.here.core.features.templates.data.RoomTemplatesPage
import fm.here.core.features.templates.data.toCore
import fm.here.core.features.templates.data.toRoomTemplateError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn

import timber.log.Timber

class RoomTemplatesRepository(
    private val coroutineScope: CoroutineScope,
    private val templateService: RoomTemplateService,
) {

    /**
     * Because of lazy, nothing is built until observeCategories is first called.
     * SharingStarted.Lazily then starts collecting upstream on the first subscriber and keeps
     * collecting in coroutineScope from then on. Before the first emission, subscribers see a null
     * result.
     */
    private val stateFlow: StateFlow<ResultWithError<List<RoomTemplateCategory>, RoomTemplateError>> by lazy {
        templateService.loadCategories().map { categoriesResult ->
            categoriesResult.fold(
                onSuccess = {
                    // Categories that fail to parse are logged and skipped
                    val data = it.mapNotNull { categoryResult ->
                        categoryResult.onFailure { error ->
                            log.e("Failed to parse template category: ${error.message}")
                        }.getOrNull()?.toCore()
                    }
                    ResultWithError(data)
                },
                onFailure = { error ->
                    log.e("Failed to fetch template categories: ${error.message}")
                    ResultWithError<List<RoomTemplateCategory>, RoomTemplateError>(
                        result = null,
                        error = error.toRoomTemplateError()
                    )
                }
            )
        }.runningReduce { accumulator, value ->
            // On error, keep the last known categories alongside the new error
            if (value.result != null) value else {
                // Example: a success with [A, B] followed by a failure E leaves the state as [A,
                // B] with error E. A later success replaces the whole value. The first emission is
                // passed through as is, so a failure on the first load gives a null result with
                // its error.
                ResultWithError(result = accumulator.result, error = value.error)
            }
        }.stateIn(
            scope = coroutineScope,
            started = SharingStarted.Lazily,
            initialValue = ResultWithError(result = null)
        )
    }

    suspend fun searchTemplates(
        query: String?,
        page: Int,
        category: String?,
        pageSize: Int = 10,
    ): Result<RoomTemplatesPage> {
        // A null query is sent as an empty string. A null category is passed on unchanged.
        return templateService.search(query.orEmpty(), page, category, pageSize)
            .fold(
                onSuccess = {
                    Result.success(it.toCore())
                },
                onFailure = { error ->
                    Result.failure(error)
                }
            )
    }

    suspend fun fetchRandomTemplate(): Result<RoomTemplate> {
        return templateService.fetchRandomTemplate().fold(
            onSuccess = {
                Result.success(it.toCore())
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    }

    /**
     * Every caller gets the same shared instance, so they all observe one upstream collection.
     */
    fun observeCategories(): StateFlow<ResultWithError<List<RoomTemplateCategory>, RoomTemplateError>> {
        return stateFlow
    }

    companion object {
        /**
         * The getter calls Timber.tag on every access, so each log call gets the tag.
         */
        private val log get() = Timber.tag("TemplatesRepo")
    }

}
