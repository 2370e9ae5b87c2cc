package com.bradavik.android.models

/**
 * Used as the key of Backup.botsConfig, one config per type.
 */
enum class BotType {
    Telegram,
    Viber,
    Sms
}
