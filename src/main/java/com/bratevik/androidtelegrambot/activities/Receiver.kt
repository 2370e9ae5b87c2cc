/*
 * Lets code in this package use the models Receiver under the same name.
 */
package com.bratevik.androidtelegrambot.activities

typealias Receiver = com.bradavik.android.models.Receiver
