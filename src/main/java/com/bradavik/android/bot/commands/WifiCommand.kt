/*
 * Lets a chat user read and switch the device's Wi-Fi through WifiManager, with at most one
 * follow-up step. A message with no parameters reports whether Wi-Fi is on, offers the opposite
 * state plus back as buttons, and moves to ON_OFF. The next message resets the state and is
 * applied by updateWifiState. A single parameter, such as the on or off label, is applied at once,
 * while more parameters or a missing text get the generic error.
 */
package com.bradavik.android.bot.commands

import android.content.Context
import android.net.wifi.WifiManager

import com.bratevik.androidtelegrambot.R
import com.bradavik.android.data.repository.bot.BotMenu
import com.bradavik.android.models.Request
import com.bradavik.android.utils.Emoji
import com.bradavik.android.utils.getParams
import com.bradavik.android.utils.sendText

import java.io.Serializable

import javax.inject.Inject

class WifiCommand @Inject
constructor(private val context: Context) : Command(
        context.getString(R.string.command_wifi),
        context.getString(R.string.short_command_wifi),
        context.getString(R.string.command_desc_wifi, context.getString(R.string.state_on), context.getString(R.string.state_off)),
        Emoji.WIFI, false) {
    // Only ON_OFF is saved by getState, as the enum itself; restoreState ignores any value that is
    // not a State.
    private var state: State = State.EMPTY

    override fun getState(): Serializable? = if (state == State.EMPTY) null else state

    override fun restoreState(state: Serializable?) {
        (state as? State)?.let { this.state = it }
    }

    override fun handle(request: Request) {
        val text = request.text?.trim { it <= ' ' }

        if (text != null) {
            when (state) {
                State.EMPTY -> {
                    val params = getParams(text)
                    when (params.size) {
                        0 -> {
                            // A null answer is treated as Wi-Fi being unavailable and ends the
                            // dialogue instead of offering buttons.
                            getWifiState(context)?.let { isEnabled ->
                                state = State.ON_OFF
                                // Only the opposite of the current state is offered, so pressing
                                // that button toggles Wi-Fi.
                                sendText(request,
                                        if (isEnabled) context.getString(R.string.response_wifi_is_on) else context.getString(R.string.response_wifi_is_off),
                                        BotMenu(arrayOf(context.getString(if (isEnabled) R.string.state_off else R.string.state_on), context.getString(R.string.command_back))))
                            } ?: run {
                                clearState()
                                sendText(request, context.getString(R.string.response_wifi_not_supported))
                            }
                            return
                        }
                        1 -> {
                            // One parameter is handled without a dialogue, so the state is reset
                            // first.
                            clearState()
                            updateWifiState(request, params[0])
                            return
                        }
                        else -> { /* Handled at the end of the method */
                        }
                    }
                }
                State.ON_OFF -> {
                    // The state is reset before acting, so any reply, including unrecognized text,
                    // ends the dialogue.
                    clearState()
                    if (text == context.getString(R.string.command_back)) {
                        sendText(request, context.getString(R.string.ok))
                    } else {
                        updateWifiState(request, text)
                    }
                    return
                }
            }
        }

        clearState()
        sendText(request, context.getString(R.string.response_base_error))
    }

    fun clearState() {
        state = State.EMPTY
    }

    // Text matching neither the on label nor the off label falls through the when and sends no
    // reply at all.
    fun updateWifiState(request: Request, state: String) {
        when (state) {
            context.getString(R.string.state_on) -> {
                // A false result from setWifiEnabled is reported as Wi-Fi not being supported.
                if (setWifiState(context, true)) {
                    sendText(request, context.getString(R.string.response_wifi_is_on))
                } else {
                    sendText(request, context.getString(R.string.response_wifi_not_supported))
                }
            }
            context.getString(R.string.state_off) -> {
                if (setWifiState(context, false)) {
                    sendText(request, context.getString(R.string.response_wifi_is_off))
                } else {
                    sendText(request, context.getString(R.string.response_wifi_not_supported))
                }
            }
        }
    }

    fun getWifiState(context: Context): Boolean? = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled

    fun getName(context: Context): String = context.getString(R.string.command_wifi)

    fun getDescription(context: Context): String = context.getString(R.string.command_desc_wifi, context.getString(R.string.state_on), context.getString(R.string.state_off))

    // Returns setWifiEnabled's own result, which is false when the system refuses the change.
    fun setWifiState(context: Context, enabled: Boolean): Boolean {
        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return manager.setWifiEnabled(enabled)
    }

    private enum class State {
        EMPTY,
        ON_OFF
    }
}
