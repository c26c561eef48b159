/*
 * Gives callers a function form that returns the chats screen destination.
 */
@file:JvmName("ChatsScreenKt")

package fm.here.ui.features.chats

import fm.here.uicore.navigation.Destination

fun ChatsScreen(): Destination = ChatsScreen
