/*
 * Declares an empty public class with no members or behaviour.
 */
package fm.here.api.data

public class ChatSoundIdExternalSyntheticBackport0
