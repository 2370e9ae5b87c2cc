/*
 * Sends analytics calls to whichever set of services was last attached. attachServices replaces
 * the whole set, and until it is called, properties and events go nowhere.
 */
package com.bradavik.android.analytics

/**
 * Hands each property and event to every attached service.
 */
object Analytics {
    private var services: Set<AnalyticsService> = emptySet()

    fun attachServices(services: Set<AnalyticsService>) {
        this.services = services
    }

    fun setProperty(property: Property) = services.forEach { it.setProperty(property) }

    fun sendEvent(event: Event) = services.forEach { it.sendEvent(event) }
}

interface AnalyticsService {
    fun setProperty(property: Property)
    fun sendEvent(event: Event)
}

open class Property(val name: String, val value: String)

/**
 * Reports the flag as the string "true" or "false".
 */
class HasPro(hasPro: Boolean) : Property("has_pro", hasPro.toString())

open class Event(val name: String)

object AliasesScreen : Event("aliases_screen")
