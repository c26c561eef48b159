/*
 * Search failure type with no properties, so instances carry no detail.
 */
package fm.here.core.features.profile.data

class UserSearchError
