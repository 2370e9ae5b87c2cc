/*
 * Checks DownloadManager against the local Telegram server from the rule. A file URL yields a
 * stream of statuses with rising progress that ends in a file under the public Downloads "Remote
 * Bot" folder. A missing URL yields one error status. A Telegram file id replaces an existing file
 * there.
 */
package com.bradavik.android

import android.os.Environment
import com.bradavik.android.data.repository.network.DownloadManager
import com.bradavik.android.models.BotType
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    @get:Rule
    val telegram = Telegram()
    private val server get() = telegram.server
    private val bytes = ByteArray(5000) { it.toByte() }
    /**
     * The Provider lambdas defer botManager() until the manager asks for it, which is after the
     * rule has started the bot.
     */
    private val manager = DownloadManager(Provider { OkHttpClient() }, Provider { botManager() })
    private val folder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Remote Bot")
    private val files get() = "${server.url}file/bot$TOKEN/documents/"

    /**
     * Waits up to 10 s and asserts that the stream completed without an error, so download
     * failures must arrive as statuses.
     */
    private fun <T> Observable<T>.all() = test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().assertComplete().values()

    @Test
    fun urlDownloadsWithRisingProgressIntoFolder() {
        server.addFile("a.txt", bytes)
        val statuses = manager.download("${files}a.txt").all()
        val progress = statuses.map { it.progress }
        // Needs more than two values, a first value below 1, and no drop: a list equal to its
        // sorted copy never decreases, so 0.2, 0.6, 1.0 would pass.
        assertTrue("$progress", progress.size > 2 && progress[0] < 1 && progress == progress.sorted())
        assertTrue(statuses.last().isComplete)
        assertEquals(File(folder, "a.txt"), statuses.last().file)
        assertArrayEquals(bytes, statuses.last().file!!.readBytes())
    }

    @Test
    fun missingUrlEndsWithErrorStatus() {
        val status = manager.download("${files}none.txt").all().single()
        assertTrue(status.error != null && !status.isComplete)
    }

    @Test
    fun telegramFileMovesIntoFolderOverOlderOne() {
        val id = server.addFile("b.txt", bytes)
        // An older file with the same name already sits in the target, so the download must
        // replace it.
        val target = File(folder, "b.txt").apply { parentFile!!.mkdirs(); writeText("old") }
        assertEquals(target, manager.download(BotType.Telegram, id).all().last().file)
        assertArrayEquals(bytes, target.readBytes())
        assertFalse(File(app().cacheDir, "b.txt").exists())
    }
}
