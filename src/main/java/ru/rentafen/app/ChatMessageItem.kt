/*
 * Immutable chat entry holding its text and whether the user sent it.
 */
package ru.rentafen.app

data class ChatMessageItem(val isUser: Boolean, val text: String)
