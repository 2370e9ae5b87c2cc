/*
 * Kinds of action: message types, switching each bot on or off, and commands.
 */
package com.bratevik.androidtelegrambot.activities

enum class ActionType {
    Text,
    File,
    Photo,
    Audio,
    Video,
    Voice,
    Location,
    SwitchTelegramOn,
    SwitchTelegramOff,
    SwitchViberOn,
    SwitchViberOff,
    Command
}
