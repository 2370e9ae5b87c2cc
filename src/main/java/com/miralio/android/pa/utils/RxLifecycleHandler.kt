/*
 * Contract for holding RxJava disposables under a name key.
 */
package com.miralio.android.pa.utils

import io.reactivex.disposables.Disposable

interface RxLifecycleHandler {
    fun attachToLifecycle(disposable: Disposable, name: String = "DEFAULT")
    fun detachFromLifecycle(name: String)
}
