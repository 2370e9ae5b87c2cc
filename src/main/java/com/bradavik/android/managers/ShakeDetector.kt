package com.bradavik.android.managers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.bratevik.androidtelegrambot.R
import com.bradavik.android.MyApp
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.models.BotType
import com.bradavik.android.utils.Emoji
import com.bradavik.android.utils.Logger
import com.bradavik.android.utils.cancelNotification
import com.bradavik.android.utils.icon
import com.bradavik.android.utils.sendText
import com.bradavik.android.utils.showNotification
import java.io.Serializable
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShakeDetector @Inject constructor(
        private val context: Context,
        private val managerHolder: ManagerHolder,
        private val config: AppConfig
) : Manager {

    companion object {
        private val TAG = ShakeDetector::class.java.simpleName

        fun restart() {
            // Does nothing while the app component is null.
            MyApp.component?.shakeDetector()?.restart()
        }
    }

    private var lastValue = 0.0
    private var lastTime = 0L
    private var timeOut = 0L
    private var sensitivity = 0

    private var sensorManager: SensorManager? = null

    private var botType = BotType.Telegram
    private var chatId: Long = 0

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val acceleration = Math.sqrt(
                    Math.pow(x.toDouble(), 2.0)
                            + Math.pow(y.toDouble(), 2.0)
                            + Math.pow(z.toDouble(), 2.0)
            )
            val gravity = SensorManager.GRAVITY_EARTH.toDouble()
            // deviation from gravity, amplified by its change since the previous reading
            val deviation = Math.abs(acceleration - gravity)
            // Example: a deviation of 3.0 after a previous deviation of 1.0 gives 3.0 + 0.9 * 2.0 =
            // 4.8, so rising readings cross the threshold sooner.
            val value = deviation + 0.9 * (deviation - lastValue)
            val time = Date().time

            if (value > sensitivity) {
                // Times are epoch milliseconds, so at most one message goes out per timeOut
                // window; lastTime starts at zero, so the first shake passes.
                if (time - lastTime > timeOut) {
                    lastTime = time
                    Logger.log(TAG, "shake detected: $value")
                    sendText(botType, chatId, "${icon(Emoji.SHAKE_DETECT)} ${context.getString(R.string.command_shake_detector_shake_detected)} ${"%.2f".format(value)} m/s^2")
                }
            }

            // The raw deviation is kept, not the amplified value, so a phone lying still after a
            // shake does not swing against it.
            lastValue = deviation

        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    fun isActive() = sensorManager != null

    fun start(botType: BotType, chatId: Long, timeOut: Long, sensitivity: Int): Boolean {
        this.chatId = chatId
        this.botType = botType
        this.timeOut = timeOut
        this.sensitivity = sensitivity
        // Settings are applied and saved before the running check, so a repeated start retunes the
        // live listener even though it returns false.
        saveState(botType, chatId, timeOut, sensitivity)
        if (sensorManager != null) {
            return false
        }
        try {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager?.apply {
                val accelerometer = getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                // Unregistering first keeps the listener from being registered twice.
                unregisterListener(listener)
                registerListener(
                        listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL
                )
                managerHolder.hold(this@ShakeDetector, botType)
                // The notification id is the class hash code, which stop uses to cancel it.
                showNotification(context, context.getString(R.string.shake_detector_title), "", R.drawable.ic_shake_detector, this@ShakeDetector.javaClass.hashCode(), persistent = true)
                return true
            }
        } catch (e: Exception) {
            Logger.log(TAG, e)
            // On failure, stop undoes any partial registration and the holder entry.
            stop()
        }
        return false
    }

    private fun saveState(botType: BotType, chatId: Long, timeOut: Long, sensitivity: Int) {
        put("botType", botType)
        put("chatId", chatId)
        put("timeOut", timeOut)
        put("sensitivity", sensitivity)
    }

    private fun restart() {
        // Restarts only when all four settings were saved; any missing one leaves the detector
        // off.
        val botType = get("botType", BotType::class.java) ?: return
        val chatId = get("chatId", Long::class.java) ?: return
        val timeOut = get("timeOut", Long::class.java) ?: return
        val sensitivity = get("sensitivity", Int::class.java) ?: return
        start(botType, chatId = chatId, timeOut = timeOut, sensitivity = sensitivity)
    }

    override fun stop(): Boolean {
        managerHolder.release(this, botType)
        clear()
        cancelNotification(context, javaClass.hashCode())
        sensorManager?.let {
            it.unregisterListener(listener)
            sensorManager = null
            return true
        }
        return false
    }

}
