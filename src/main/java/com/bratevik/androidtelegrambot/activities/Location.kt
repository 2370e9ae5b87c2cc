/*
 * Holds a coordinate pair kept as the raw text it was parsed from.
 */
package com.bratevik.androidtelegrambot.activities

data class Location(var latitude: String, var longitude: String)
