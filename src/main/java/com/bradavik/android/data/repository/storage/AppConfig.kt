/*
 * Keeps app settings in one Paper book: the full-version flag, a bot config per bot type, and an
 * optional override of the API base URL per type.
 */
package com.bradavik.android.data.repository.storage

import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.models.BotConfig
import com.bradavik.android.models.BotType
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppConfig @Inject constructor() {
    private val storage = PaperStorage("config")

    /**
     * Reads as false until billing has stored a result.
     */
    fun hasFullVersion(): Boolean = storage.read<Boolean>("fullVersion") ?: false

    fun setFullVersion(value: Boolean) = storage.write("fullVersion", value)

    fun getBotConfig(botType: BotType): BotConfig? = storage.read("bot_$botType")

    fun setBotConfig(botType: BotType, config: BotConfig) = storage.write("bot_$botType", config)

    /** Base URL of the bot API for this type, ending with a slash. */
    fun getApiUrl(botType: BotType): String = storage.read("url_$botType") ?: DEFAULT_URLS.getValue(botType)

    fun setApiUrl(botType: BotType, url: String) = storage.write("url_$botType", url)

    companion object {
        // Only Telegram and Viber have defaults; any other type with no stored URL throws
        // NoSuchElementException.
        private val DEFAULT_URLS = mapOf(
                BotType.Telegram to "https://api.telegram.org/",
                BotType.Viber to "https://chatapi.viber.com/")
    }
}
