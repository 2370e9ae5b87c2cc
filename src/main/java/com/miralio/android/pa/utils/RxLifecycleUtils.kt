/*
 * Extension helpers for RxJava: registering a Disposable with an RxLifecycleHandler under a name,
 * and running work on a background scheduler while delivering results on the Android main thread.
 */
package com.miralio.android.pa.utils

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

private const val DEFAULT_KEY = "DEFAULT"

/**
 * Returns the same disposable so the call can be chained; subscriptions under the default name are
 * attached without detaching earlier ones.
 */
fun Disposable.attachToLifecycle(handler: RxLifecycleHandler, name: String = DEFAULT_KEY): Disposable {
    // A named subscription replaces any earlier one with the same name
    if (name != DEFAULT_KEY)
        handler.detachFromLifecycle(name)

    handler.attachToLifecycle(this, name)
    return this
}

fun <T> Single<T>.applySchedulers(): Single<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * A distinct JVM name is needed because this function and the Single extension both compile to a
 * static applySchedulers(Single).
 */
@JvmName("applySingleSchedulers")
fun <T> applySchedulers(single: Single<T>): Single<T> = single.applySchedulers()

fun <T> Maybe<T>.applySchedulers(): Maybe<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun Completable.applySchedulers(): Completable {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Subscribes on the caller's scheduler instead of io.
 */
fun <T> Observable<T>.applySchedulers(scheduler: Scheduler): Observable<T> {
    return subscribeOn(scheduler)
            .observeOn(AndroidSchedulers.mainThread())
}

fun Completable.applySchedulers(scheduler: Scheduler): Completable {
    return subscribeOn(scheduler)
            .observeOn(AndroidSchedulers.mainThread())
}
