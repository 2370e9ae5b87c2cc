/*
 * Holds one requested bot action: its kind, target receiver and serialized payload.
 */
package com.bratevik.androidtelegrambot.activities

import java.io.Serializable

data class Action(var type: ActionType = ActionType.Text,
                  var receiver: Receiver? = null,
                  var value: String? = null) : Serializable
