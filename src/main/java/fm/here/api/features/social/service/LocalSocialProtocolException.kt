/*
 * Exception with a fixed message and no fields, marking a social response as invalid.
 */
package fm.here.api.features.social.service

class LocalSocialProtocolException : Exception("Invalid social response")
