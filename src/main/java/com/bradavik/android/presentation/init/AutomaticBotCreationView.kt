/*
 * Declares what a screen must show for automatic bot creation: intro, phone entry, code entry,
 * then bot creation. Each page has its own progress toggles and error callbacks. The code page
 * takes a TdApi wait-code state, and the bot page takes a ready state.
 */
package com.bradavik.android.presentation.init

import com.bradavik.android.presentation.base.BaseView
import org.drinkless.td.libcore.telegram.TdApi

interface AutomaticBotCreationView : BaseView {
    fun showIntroPage()
    fun showIntroProgress()
    fun hideIntroProgress()
    fun showPhonePage()

    fun showPhoneProgress()
    fun hidePhoneProgress()
    fun showSendPhoneError(t: Throwable)
    fun showSendCodeError(t: Throwable)

    fun showCodePage(state: TdApi.AuthorizationStateWaitCode)
    fun showCodeProgress()
    fun hideCodeProgress()
    fun showCodeError()

    fun showBotCreationPage(state: TdApi.AuthorizationStateReady)
    fun showBotCreationProgressPage()
    /**
     * Reports the presenter's Status during creation, separately from the final onBotCreated or
     * error callbacks.
     */
    fun showCreationStatus(status: AutomaticBotCreationPresenter.Status)
    fun onBotCreated()
    fun showCreateBotError(t: Throwable)
    fun showNameError()
    fun showUsernameError()

    fun showInitError(t: Throwable)
}
