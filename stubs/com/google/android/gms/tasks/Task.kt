// Stand-in for the Play services Task that Firebase calls return: it is complete when created.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(val isSuccessful: Boolean) {
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        // Calls back at once; a Play services Task posts the callback to the main thread.
        listener.onComplete(this)
        return this
    }
}
