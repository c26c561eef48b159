/*
 * Converts templates, categories and pages between this core layer and the API layer, field by
 * field. toCore fills nullable API fields with defaults, while toApi passes core values through.
 * The image and room id go through their own toApi/toCore mappers.
 */
@file:JvmName("RoomTemplateExtensionsKt")

package fm.here.core.features.templates.data

import fm.here.api.features.templates.data.RoomTemplatePageResponse
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.api.features.templates.data.RoomTemplate as RoomTemplateApi
import fm.here.api.features.templates.data.RoomTemplateCategory as RoomTemplateCategoryApi

fun RoomTemplateCategory.toApi(): RoomTemplateCategoryApi = RoomTemplateCategoryApi(
    id = id,
    name = name,
    names = names,
    order = order,
    priority = priority
)

fun RoomTemplateCategoryApi.toCore(): RoomTemplateCategory = RoomTemplateCategory(
    id = id,
    name = name.orEmpty(),
    names = names,
    order = order ?: 1,
    priority = priority
)

fun RoomTemplate.toApi(): RoomTemplateApi = RoomTemplateApi(
    templateId = templateId,
    name = name,
    description = description,
    image = image?.toApi(),
    roomId = roomId.toApi(),
    categories = categories,
    keywords = keywords
)

fun RoomTemplateApi.toCore(): RoomTemplate = RoomTemplate(
    templateId = templateId,
    name = name,
    description = description,
    image = image?.toCore(),
    roomId = roomId.toCore(),
    categories = categories.orEmpty(),
    keywords = keywords.orEmpty()
)

fun RoomTemplatesPage.toApi(): RoomTemplatePageResponse = RoomTemplatePageResponse(
    hits = templates.map { RoomTemplatePageResponse.Hit(document = it.toApi()) },
    page = page
)

fun RoomTemplatePageResponse.toCore(): RoomTemplatesPage = RoomTemplatesPage(
    templates = hits.map { it.document.toCore() },
    page = page
)
