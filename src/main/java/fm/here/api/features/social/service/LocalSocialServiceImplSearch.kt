/*
 * Returns the client's search result for the query unchanged, suspending until it completes.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.searchBlock(query: String): List<LocalPerson> {
    return search(query)
}
