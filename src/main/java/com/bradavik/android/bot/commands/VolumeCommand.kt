/*
 * Lets a chat user read and set the device's audio stream volumes through a short dialogue kept in
 * the state and mode fields. A message with no parameters lists each stream's level as a
 * percentage and offers a menu of stream labels (state MODE). A label reply shows that stream's
 * level and a menu of 0 to 100 (state LEVEL), and each number then sets that stream. Parameters
 * can skip steps: one label jumps to LEVEL, and a label plus a number sets the volume at once.
 * getState and restoreState carry state and mode between requests, and cancel resets both.
 */
package com.bradavik.android.bot.commands

import android.content.Context
import android.media.AudioManager

import com.bratevik.androidtelegrambot.R
import com.bradavik.android.data.repository.bot.BotMenu
import com.bradavik.android.models.Request
import com.bradavik.android.utils.Emoji
import com.bradavik.android.utils.getParams
import com.bradavik.android.utils.sendText

import java.io.Serializable

import javax.inject.Inject

class VolumeCommand @Inject
constructor(private val context: Context) : Command(context,
        R.string.command_volume,
        R.string.short_command_volume,
        R.string.command_desc_volume,
        Emoji.VOLUME, false) {

    // Step of the dialogue; EMPTY means the next message is read as a fresh command with
    // parameters.
    private var state = State.EMPTY
    // Stream label chosen in MODE or by a one-parameter command; LEVEL uses it to pick the stream
    // to set.
    private var mode: String? = null

    // Nothing is saved while idle; otherwise a Bundle holds both the step and the chosen label so
    // restoreState can resume mid-dialogue.
    override fun getState(): Serializable? {
        return if (state == State.EMPTY) null else Bundle().apply { put("state", state); putString("mode", mode) }
    }

    override fun restoreState(state: Serializable?) {
        (state as? Bundle)?.let { bundle ->
            (bundle.getSerializable("state") as? State)?.let { this.state = it }
            // A saved Bundle without a mode leaves the current mode as it is rather than clearing
            // it.
            bundle.getString("mode")?.let { this.mode = it }
        }
    }

    override fun handle(request: Request) {
        // Surrounding spaces and control characters are removed so labels and numbers compare
        // exactly; a request without text goes straight to the error reply at the end.
        val text = request.text?.trim { it <= ' ' }

        if (text != null) {
            when (state) {
                State.EMPTY -> {
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).let { manager ->
                        val params = getParams(text)
                        // Each level is an integer percentage of its stream's maximum, rounded
                        // down: for example, 7 of 15 gives 7 * 100 / 15 = 46.
                        val musicVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        val ringVolume = manager.getStreamVolume(AudioManager.STREAM_RING) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_RING)
                        val alarmVolume = manager.getStreamVolume(AudioManager.STREAM_ALARM) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                        val notificationVolume = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                        val systemVolume = manager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                        // Parameter counts other than 0, 1 and 2, and any case below that does not
                        // return, fall through to the shared error reply after the when.
                        when (params.size) {
                            0 -> {
                                state = State.MODE
                                sendAllVolumeLevelsResponse(request, musicVolume, ringVolume, alarmVolume, notificationVolume, systemVolume)
                                return
                            }
                            1 -> {
                                // Stateless requests cannot continue a dialogue, so one parameter
                                // only gets the command description back.
                                if (request.stateless) {
                                    sendText(request, getDescription())
                                    clearState()
                                    return
                                }
                                val currentMode = params[0]
                                clearState()
                                if (getStreamVolume(request, manager, currentMode)) {
                                    mode = currentMode
                                    state = State.LEVEL
                                    sendText(request, context.getString(R.string.select), levelBotMenu)
                                    return
                                }
                            }
                            // A label and a percentage in one message set the volume directly; a
                            // non-numeric second parameter becomes null and is rejected by
                            // setStreamVolume.
                            2 -> {
                                val currentMode = params[0]
                                val volumePercents = params[1].toIntOrNull()
                                if (setStreamVolume(context, manager, currentMode, volumePercents)) {
                                    clearState()
                                    sendText(request, context.getString(R.string.response_volume_set_done))
                                    return
                                }
                            }
                        }
                    }
                }
                State.MODE -> {
                    if (text == context.getString(R.string.cancel)) {
                        clearState()
                        sendText(request, context.getString(R.string.ok))
                        return
                    }
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).let { manager ->
                        if (getStreamVolume(request, manager, text)) {
                            // An unknown label leaves mode as it was, so the following number is
                            // applied to that earlier value; with no earlier value,
                            // setStreamVolume rejects it and the error reply follows.
                            mode = text
                        }
                    }
                    // The step moves to LEVEL whether or not the label matched.
                    state = State.LEVEL
                    sendText(request, context.getString(R.string.ok), levelBotMenu)
                    return
                }
                State.LEVEL -> {
                    if (text == context.getString(R.string.cancel)) {
                        clearState()
                        sendText(request, context.getString(R.string.ok))
                        return
                    }
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).let { manager ->
                        val volumePercents = text.toIntOrNull()
                        // On success the state stays LEVEL and the menu is resent, so the user can
                        // keep picking levels for the same stream until cancel or invalid input.
                        if (setStreamVolume(context, manager, mode, volumePercents)) {
                            sendText(request, context.getString(R.string.response_volume_set_done), levelBotMenu)
                            return
                        }
                    }
                }
            }
        }
        // Reached by missing text or by any branch that did not return; the dialogue is reset
        // before the generic error.
        clearState()
        sendText(request, context.getString(R.string.response_base_error))
    }

    // Built anew on every access: cancel followed by 0 to 100 in steps of ten, each button text
    // parsed as a percentage in LEVEL.
    private val levelBotMenu: BotMenu
        get() {
            return BotMenu(arrayOf(context.getString(R.string.cancel), "0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"))
        }

    // Returns false without sending anything when the label names no stream, leaving the caller to
    // choose the error path.
    fun getStreamVolume(request: Request, manager: AudioManager, type: String): Boolean {
        getStreamType(context, type)?.let {
            val volumePercent = manager.getStreamVolume(it) * 100 / manager.getStreamMaxVolume(it)
            sendText(request, context.getString(R.string.response_volume, volumePercent), levelBotMenu)
            return true
        }
        return false
    }

    fun clearState() {
        state = State.EMPTY
        mode = null
    }

    fun getName(context: Context): String = context.getString(R.string.command_volume)

    fun getDescription(context: Context): String = context.getString(R.string.command_desc_volume)

    // The menu button texts are the same localized labels that getStreamType matches, so a pressed
    // button maps straight back to its stream.
    private fun sendAllVolumeLevelsResponse(request: Request, musicVolume: Int, ringVolume: Int, alarmVolume: Int,
                                            notificationVolume: Int, systemVolume: Int) {
        val musicLabel = context.getString(R.string.command_volume_music)
        val ringLabel = context.getString(R.string.command_volume_ring)
        val alarmLabel = context.getString(R.string.command_volume_alarm)
        val notificationLabel = context.getString(R.string.command_volume_notification)
        val systemLabel = context.getString(R.string.command_volume_system)
        val msg = context.getString(R.string.response_volume_system, systemVolume) + "\n" +
                context.getString(R.string.response_volume_ring, ringVolume) + "\n" +
                context.getString(R.string.response_volume_music, musicVolume) + "\n" +
                context.getString(R.string.response_volume_alarm, alarmVolume) + "\n" +
                context.getString(R.string.response_volume_notification, notificationVolume) + "\n\n" +
                context.getString(R.string.response_volume_how_to_set)
        val array = arrayOf(musicLabel, ringLabel, alarmLabel, notificationLabel, systemLabel, context.getString(R.string.cancel))
        sendText(request, msg, BotMenu(array))
    }

    enum class State {
        EMPTY, MODE, LEVEL
    }

    companion object {
        /**
         * A null type, an unknown label, a null percentage or a value outside 0..100 all return
         * false without touching the stream.
         */
        fun setStreamVolume(context: Context, manager: AudioManager, type: String?, percents: Int?): Boolean {
            if (type == null) return false
            val streamType = getStreamType(context, type)
            if (streamType != null && percents != null && percents in 0..100) {
                // The percentage is scaled back to the stream's own steps and rounded down: for
                // example, 50 percent of a maximum of 15 gives 750 / 100 = 7.
                val streamVolume = percents * manager.getStreamMaxVolume(streamType) / 100
                // Flags 0 changes the volume without showing the system volume UI or playing a
                // sound.
                manager.setStreamVolume(streamType, streamVolume, 0)
                return true
            }
            return false
        }

        /**
         * Labels are read from resources on every call, so matching follows the current locale and
         * must equal the user's text exactly; anything else gives null.
         */
        fun getStreamType(context: Context, type: String): Int? {
            val musicLabel = context.getString(R.string.command_volume_music)
            val ringLabel = context.getString(R.string.command_volume_ring)
            val alarmLabel = context.getString(R.string.command_volume_alarm)
            val notificationLabel = context.getString(R.string.command_volume_notification)
            val systemLabel = context.getString(R.string.command_volume_system)
            return when (type) {
                musicLabel -> AudioManager.STREAM_MUSIC
                ringLabel -> AudioManager.STREAM_RING
                alarmLabel -> AudioManager.STREAM_ALARM
                notificationLabel -> AudioManager.STREAM_NOTIFICATION
                systemLabel -> AudioManager.STREAM_SYSTEM
                else -> null
            }
        }
    }
}
