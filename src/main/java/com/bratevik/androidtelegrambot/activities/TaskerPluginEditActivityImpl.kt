/*
 * Maps each ActionType to the string resource id of its display label.
 */
package com.bratevik.androidtelegrambot.activities

import com.bratevik.androidtelegrambot.R

/**
 * Written as a when expression with no else branch, so any new ActionType needs its own branch
 * here for this code to compile.
 */
fun ActionType.getName(): Int = when (this) {
        ActionType.Text -> R.string.tasker_plugin_view_type_text
        ActionType.File -> R.string.tasker_plugin_view_type_file
        ActionType.Photo -> R.string.tasker_plugin_view_type_photo
        ActionType.Audio -> R.string.tasker_plugin_view_type_audio
        ActionType.Video -> R.string.tasker_plugin_view_type_video
        ActionType.Voice -> R.string.tasker_plugin_view_type_voice
        ActionType.Location -> R.string.tasker_plugin_view_type_location
        ActionType.SwitchTelegramOn -> R.string.tasker_plugin_view_type_telegram_on
        ActionType.SwitchTelegramOff -> R.string.tasker_plugin_view_type_telegram_off
        ActionType.SwitchViberOn -> R.string.tasker_plugin_view_type_viber_on
        ActionType.SwitchViberOff -> R.string.tasker_plugin_view_type_viber_off
        ActionType.Command -> R.string.tasker_plugin_view_type_command
    }
