/*
 * Presenter base that holds the view and every named subscription, so a screen's work can be
 * stopped all at once.
 */
package com.bradavik.android.presentation.base

import com.miralio.android.pa.utils.RxLifecycleHandler
import io.reactivex.disposables.Disposable

/**
 * Keeps the view and the subscriptions made for it; destroy disposes them all.
 */
abstract class BasePresenter<V : BaseView> : RxLifecycleHandler {
    /**
     * Set by attachView; reading it before that throws.
     */
    lateinit var view: V
    private val disposables = mutableListOf<Pair<String, Disposable>>()

    open fun attachView(view: V) {
        this.view = view
    }

    fun destroy() {
        disposables.forEach { it.second.dispose() }
        disposables.clear()
    }

    fun onOuterError(e: Throwable) {
        view.showError(e)
    }

    override fun attachToLifecycle(disposable: Disposable, name: String) {
        disposables.add(name to disposable)
    }

    override fun detachFromLifecycle(name: String) {
        // filter works on a copy, so entries can be removed while looping; every entry sharing the
        // name is disposed.
        disposables.filter { it.first == name }.forEach {
            it.second.dispose()
            disposables.remove(it)
        }
    }
}
