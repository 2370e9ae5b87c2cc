// Stand-in for Firebase Remote Config: there is no server to fetch from, so a fetch fails and the
// defaults stay in force.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {
    class ConfigSettings(val isDeveloperModeEnabled: Boolean)
    class Info(val configSettings: ConfigSettings)

    val info = Info(ConfigSettings(false))

    /**
     * Ignores the resource, from which Remote Config would load its defaults.
     */
    fun setDefaults(resourceId: Int) {
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> = Task(false)

    fun activateFetched(): Boolean = false

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
