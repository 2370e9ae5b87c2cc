/*
 * An empty class with only an empty nested Status class.
 */
package com.bradavik.android.presentation.init

class AutomaticBotCreationPresenter {
    class Status
}
