/*
 * Gives callers a function form that returns the bottom-sheet chats destination.
 */
@file:JvmName("ChatsSheetKt")

package fm.here.ui.features.chats

import fm.here.uicore.navigation.Destination

fun ChatsSheet(): Destination = ChatsSheet
