package com.bradavik.android

import android.app.NotificationManager
import android.hardware.Sensor
import android.hardware.SensorManager
import com.bradavik.android.di.component.DaggerApplicationComponent
import com.bradavik.android.managers.ShakeDetector
import com.bradavik.android.models.BotType
import com.bradavik.android.utils.sendText
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ShakeDetectorTest {
    @get:Rule
    val telegram = Telegram()
    private val server get() = telegram.server
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val sensors get() = shadowOf(app().getSystemService(SensorManager::class.java))
    /**
     * Holds a stop call for every detector the test took; tearDown runs them so that no listener
     * or notification leaks into the next test.
     */
    private val stops = mutableListOf<() -> Any>()

    @Before
    fun setUp() {
        sensors.addSensor(sensor)
    }

    @After
    fun tearDown() {
        stops.forEach { it() }
    }

    /** The bot writes only to chats whose user wrote first: the user says hi and gets the menu. */
    private fun open(chatId: Long) = server.run { userWrites(chatId.toInt(), "U$chatId", "hi"); sentTo(chatId, 1) }

    private fun detector() = MyApp.component!!.shakeDetector().also { stops += it::stop }

    private fun shake(z: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, z)).build())

    @Test
    fun shakeSendsOncePerTimeOutAndStopUndoesStart() {
        val notes = shadowOf(app().getSystemService(NotificationManager::class.java))
        open(7)
        val detector = detector()
        // Starting registers exactly one sensor listener and posts one notification, and stop must
        // remove both.
        assertTrue(detector.start(BotType.Telegram, 7, 60000, 5))
        assertEquals(1, sensors.listeners.size)
        assertEquals(1, notes.allNotifications.size)
        shake(9.8f)
        shake(30f)
        shake(60f)
        // A marker sent after the shakes: waiting for three messages and finding this one second
        // after the menu shows that only one shake message went out.
        sendText(BotType.Telegram, 7, "end")
        val texts = server.sentTo(7, 3).drop(1).map { it.text }
        assertTrue("$texts", texts[0].contains("Shake detected: 38") && texts[1] == "end")
        assertTrue(detector.stop())
        assertEquals(0, sensors.listeners.size + notes.allNotifications.size)
    }

    @Test
    fun restartAfterAppRestartResumesSavedSettings() {
        open(8)
        assertTrue(detector().start(BotType.Telegram, 8, 60000, 5))
        // A new component stands for an app restart; restart() is expected to rebuild the detector
        // from what start saved.
        MyApp.component = DaggerApplicationComponent.builder().app(app()).build()
        ShakeDetector.restart()
        assertTrue(detector().isActive())
        shake(30f)
        assertEquals(3, server.sentTo(8, 3).size)
    }

    @Test
    fun stillReadingsAfterAShakeSendNothing() {
        open(9)
        // With 10 in place of 60000, the 20 ms pauses outlast the gap between messages. Readings
        // of plain gravity must still send nothing, so "end" is the third message.
        assertTrue(detector().start(BotType.Telegram, 9, 10, 5))
        shake(30f)
        repeat(6) {
            Thread.sleep(20)
            shake(SensorManager.GRAVITY_EARTH)
        }
        sendText(BotType.Telegram, 9, "end")
        assertEquals("end", server.sentTo(9, 3)[2].text)
    }
}
