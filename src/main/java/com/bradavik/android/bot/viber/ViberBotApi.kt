/*
 * Declares a Retrofit interface for three POST calls to the Viber bot service. Each call sends the
 * account token in the X-Viber-Auth-Token header and returns an RxJava Single that emits the
 * parsed reply. The nested data classes are the Gson request and response bodies, and their
 * @SerializedName values fix the JSON keys. RequestSendMessage can carry a Keyboard or a
 * RichMedia, and both of those hold KeyboardButton lists.
 */
package com.bradavik.android.bot.viber

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ViberBotApi {

    /**
     * The path is relative, so Retrofit resolves it against the base URL of whichever Retrofit
     * instance builds this interface.
     */
    @POST("pa/set_webhook")
    fun setWebhook(
        @Header("X-Viber-Auth-Token") authToken: String,
        @Body request: RequestSetWebhook
    ): Single<ResponseSetWebhook>

    /**
     * This call has no body; the token header alone identifies the account.
     */
    @POST("pa/get_account_info")
    fun getAccountInfo(
        @Header("X-Viber-Auth-Token") authToken: String
    ): Single<ResponseAccountInfo>

    @POST("pa/send_message")
    fun sendMessage(
        @Header("X-Viber-Auth-Token") authToken: String,
        @Body request: RequestSendMessage
    ): Single<ResponseSendMessage>

    /**
     * Unless the caller overrides them, eventTypes defaults to six event names and both send flags
     * default to true. Passing null drops that key, because Gson omits null fields unless
     * serializeNulls is enabled.
     */
    data class RequestSetWebhook(
        @SerializedName("url") val url: String,
        @SerializedName("event_types") val eventTypes: List<String>? = listOf("delivered", "seen", "failed", "subscribed", "unsubscribed", "conversation_started"),
        @SerializedName("send_name") val sendName: Boolean? = true,
        @SerializedName("send_photo") val sendPhoto: Boolean? = true
    )

    data class ResponseSetWebhook(
        @SerializedName("status") val status: Int,
        @SerializedName("status_message") val statusMessage: String,
        @SerializedName("event_types") val eventTypes: List<String>
    )

    /**
     * The Kotlin property lng maps to the JSON key "lon". Both coordinates are kept as strings,
     * not numbers.
     */
    data class Location(
        @SerializedName("lat") val lat: String,
        @SerializedName("lon") val lng: String
    )

    /**
     * Gson fills these properties by reflection, so a key missing from the reply leaves its
     * property null despite the non-null Kotlin type.
     */
    data class ResponseAccountInfo(
        @SerializedName("status") val status: Int,
        @SerializedName("status_message") val statusMessage: String,
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("uri") val uri: String,
        @SerializedName("icon") val icon: String,
        @SerializedName("background") val background: String,
        @SerializedName("category") val category: String,
        @SerializedName("subcategory") val subcategory: String,
        @SerializedName("location") val location: Location,
        @SerializedName("country") val country: String,
        @SerializedName("webhook") val webhook: String,
        @SerializedName("event_types") val eventTypes: List<String>,
        @SerializedName("subscribers_count") val subscribersCount: Int,
        @SerializedName("members") val members: List<Member>
    )

    data class Member(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("avatar") val avatar: String,
        @SerializedName("role") val role: String
    )

    /**
     * Every nullable field defaults to null and is left out of the JSON, so only the fields a
     * caller sets are sent. minApiVersion is always sent, as 2 unless overridden, and trackingData
     * is always sent, as an empty string unless overridden.
     */
    data class RequestSendMessage(
        @SerializedName("receiver") val receiver: String,
        @SerializedName("min_api_version") val minApiVersion: Int = 2,
        @SerializedName("sender") val sender: Sender,
        @SerializedName("tracking_data") val trackingData: String = "",
        @SerializedName("type") val type: String,
        @SerializedName("text") val text: String? = null,
        @SerializedName("media") val media: String? = null,
        @SerializedName("size") val size: Long? = null,
        @SerializedName("file_name") val fileName: String? = null,
        @SerializedName("location") val location: Location? = null,
        @SerializedName("keyboard") val keyboard: Keyboard? = null,
        @SerializedName("rich_media") val richMedia: RichMedia? = null
    )

    data class ResponseSendMessage(
        @SerializedName("status") val status: Int,
        @SerializedName("status_message") val statusMessage: String
    )

    data class Sender(@SerializedName("name") val name: String)

    /**
     * Keyboard keys are capitalized, unlike the snake_case keys of the request that contains it.
     */
    data class Keyboard(
        @SerializedName("Type") val type: String = "keyboard",
        @SerializedName("DefaultHeight") val defaultHeight: Boolean = false,
        @SerializedName("Buttons") val buttons: List<KeyboardButton>
    )

    /**
     * Non-null defaults are always serialized. For example, KeyboardButton(text = "Hi") sends
     * ActionType "reply", ActionBody "reply to me", Columns 2, Rows 1 and TextSize "regular",
     * while the three null fields are left out.
     */
    data class KeyboardButton(
        @SerializedName("ActionType") val actionType: String = "reply",
        @SerializedName("ActionBody") val actionBody: String = "reply to me",
        @SerializedName("Text") val text: String,
        @SerializedName("Columns") val columns: Int = 2,
        @SerializedName("Rows") val rows: Int = 1,
        @SerializedName("TextSize") val textSize: String = "regular",
        @SerializedName("TextHAlign") val textHAlign: String? = null,
        @SerializedName("TextVAlign") val textVAlign: String? = null,
        @SerializedName("BgColor") val bgColor: String? = null
    )

    /**
     * The properties columns and rows are written as ButtonsGroupColumns and ButtonsGroupRows,
     * with defaults of 6 and 7.
     */
    data class RichMedia(
        @SerializedName("BgColor") val bgColor: String? = null,
        @SerializedName("ButtonsGroupColumns") val columns: Int = 6,
        @SerializedName("ButtonsGroupRows") val rows: Int = 7,
        @SerializedName("Type") val type: String = "rich_media",
        @SerializedName("Buttons") val buttons: List<KeyboardButton>
    )

}
