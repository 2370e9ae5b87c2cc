/*
 * Backs the screen that edits a single timer, and init must run before anything else. init sets
 * timer, creating a new one through TimerManager when none is given, loads the activated users and
 * builds the autocomplete names, then hands all three to the view. The setReceiver overloads and
 * clearReceiver change timer.receiver and show the change. save checks the name, the command and
 * the time before it puts the timer and finishes the view.
 */
package com.bradavik.android.presentation.timers.timer

import com.miralio.android.pa.utils.applySchedulers
import com.miralio.android.pa.utils.attachToLifecycle
import com.bradavik.android.bot.BotManager
import com.bradavik.android.bot.CommandManager
import com.bradavik.android.data.repository.aliases.AliasesRepository
import com.bradavik.android.data.repository.timers.TimerManager
import com.bradavik.android.data.repository.users.UsersRepository
import com.bradavik.android.models.BotType
import com.bradavik.android.models.CommandTimer
import com.bradavik.android.models.TimerAnswerReceiver
import com.bradavik.android.models.User
import com.bradavik.android.presentation.base.BasePresenter
import io.reactivex.Single
import javax.inject.Inject

class TimerPresenter @Inject constructor(
        private val timerManager: TimerManager,
        private val commandManager: CommandManager,
        private val usersRepository: UsersRepository,
        private val botManager: BotManager,
        private val aliasesRepository: AliasesRepository
) : BasePresenter<TimerView>() {

    /**
     * Assigned only inside the callable in init, so reading it in save or setReceiver before that
     * callable has run throws UninitializedPropertyAccessException.
     */
    lateinit var timer: CommandTimer
    private var autoCompleteCommands = listOf<String>()
    private var users = listOf<User>()

    fun init(commandTimer: CommandTimer?) {

        applySchedulers(Single.fromCallable {
            timer = commandTimer ?: timerManager.createTimer()
            // Users that fail isActivated are left out, so they are never offered as receivers.
            users = usersRepository.getUsers().filter { usersRepository.isActivated(it) }
            // command names in all their forms plus alias names, trimmed, sorted and deduplicated
            autoCompleteCommands = (commandManager.getCommands().map { it.name }
                    + commandManager.getCommands().map { it.localizedName }
                    + commandManager.getCommands().map { it.fullName }
                    + aliasesRepository.getAliases().map { it.name })
                    .map { it.trim() }
                    .sorted()
                    .distinct()
        }).subscribe({
            view.populate(timer, autoCompleteCommands, users)
        }, ::onOuterError)
                .attachToLifecycle(this)
    }

    /**
     * The checks run in order and stop at the first failure, so the view gets at most one error
     * for each call.
     */
    fun save() {

        if (timer.name.isEmpty()) {
            view.showNameError()
            return
        }

        if (timer.command.isEmpty()) {
            view.showCommandError()
            return
        }

        // At least one time value must be set. With repeat 0 and trigger 0 the save is rejected,
        // while repeat 60000 with trigger 0 is accepted.
        if(timer.repeatIntervalMillis == 0L && timer.triggerAtMillis == 0L) {
            view.showTimeError()
            return
        }

        applySchedulers(Single.fromCallable {
            timerManager.put(timer)
        }).subscribe({
            view.finish()
        }, ::onOuterError)
                .attachToLifecycle(this, "save")
    }

    fun setReceiver(user: User) {
        setReceiver(TimerAnswerReceiver(user.botType, user.chatId, user.displayName))
    }

    /**
     * All the public overloads end here. The receiver is stored on the in-memory timer and shown
     * right away, but it reaches TimerManager only when save runs.
     */
    private fun setReceiver(receiver: TimerAnswerReceiver) {
        timer.receiver = receiver
        view.populateReceiver(receiver)
    }

    fun setReceiver(username: String) {
        applySchedulers(Single.fromCallable {
            // Every '@' is removed, so "@news" is looked up as "news", and the chat is always
            // looked up on Telegram.
            botManager.getChat(BotType.Telegram, username.replace("@", ""))
        }).subscribe({
            setReceiver(TimerAnswerReceiver(BotType.Telegram, it.id, it.name))
        }, ::onOuterError)
                .attachToLifecycle(this, "receiver")
    }

    /**
     * Uses the same "receiver" tag as the username lookup.
     */
    fun setReceiver(chatId: Long) {
        applySchedulers(Single.fromCallable {
            botManager.getChat(BotType.Telegram, chatId)
        }).subscribe({
            setReceiver(TimerAnswerReceiver(BotType.Telegram, it.id, it.name))
        }, ::onOuterError)
                .attachToLifecycle(this, "receiver")
    }

    /**
     * Like the setters, this changes only the in-memory timer until save runs.
     */
    fun clearReceiver() {
        timer.receiver = null
        view.populateReceiver(null)
    }

}
