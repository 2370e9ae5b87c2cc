/*
 * Static helpers for Rx 1 subscriptions; the private constructor keeps the class from being
 * instantiated.
 */
package com.bratevik.androidtelegrambot.utils;

import android.util.Log;

import rx.functions.Action1;

public final class ErrorUtils {

  private static final String TAG = "ErrorUtils";

  private ErrorUtils() {
  }

  /**
   * An error handler for subscriptions whose errors are only logged.
   */
  public static Action1<Throwable> onError() {
    return e -> Log.e(TAG, e.getMessage(), e);
  }
}
