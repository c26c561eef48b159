/*
 * Suspending extension that passes groupId and name straight to the client's renameGroup.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.renameGroupBlock(groupId: String, name: String) {
    renameGroup(groupId, name)
}
