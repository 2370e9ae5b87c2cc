/*
 * Saves files to a "Remote Bot" folder under the public Downloads directory and reports progress
 * as a stream of DownloadStatus values. The URL variant runs a blocking OkHttp call inside
 * Observable.create and copies the body in 1 KB chunks while emitting fractional progress. It then
 * emits a completed status that carries the file. Failures arrive as a status that holds the
 * error, not through onError. The bot variant relies on the bot's own downloadFile stream and
 * moves the finished file into the same folder.
 */
package com.bradavik.android.data.repository.network

import android.os.Environment
import android.webkit.URLUtil
import com.bradavik.android.bot.BotManager
import com.bradavik.android.models.BotType
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.IOUtils

@Singleton
class DownloadManager @Inject constructor(
        private val client: Provider<OkHttpClient>,
        private val botManager: Provider<BotManager>
) {

    /**
     * A single step of a download. progress runs from 0 to 1, isComplete with file set marks the
     * end, and a non-null error marks a failure.
     */
    data class DownloadStatus(
            val file: File? = null,
            val progress: Float = 0f,
            val isComplete: Boolean = false,
            val error: Exception? = null
    )

    fun download(url: String): Observable<DownloadStatus> {
        /**
         * execute() blocks, so the request and copy run on whichever thread subscribes.
         */
        return Observable.create<DownloadStatus> {
            var input: InputStream? = null
            var out: OutputStream? = null
            try {
                val request = Request.Builder().url(url).build()
                val response = client.get().newCall(request).execute()
                if (response.isSuccessful) {
                    input = response.body!!.byteStream()
                    var current: Long = 0
                    val fileSize = response.body!!.contentLength()

                    val filename = URLUtil.guessFileName(url, null, null)
                    val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val downloadFile = File("$downloadsPath/Remote Bot/", filename)
                    downloadFile.parentFile.mkdirs()
                    out = FileOutputStream(downloadFile.absolutePath)
                    val data = ByteArray(1024)
                    var count: Int
                    // Checking disposal on each chunk lets an unsubscribe stop the copy between
                    // reads.
                    while (!it.isDisposed) {
                        count = input.read(data)
                        if (count == -1) {
                            break
                        }

                        current += count
                        // contentLength() is -1 when the size is unknown, so progress is emitted
                        // only for a known size. For example, 512 of 2048 bytes gives 0.25.
                        if (fileSize > 0) {
                            it.onNext(DownloadStatus(progress = (current.toFloat() / fileSize.toFloat())))
                        }
                        out.write(data, 0, count)
                    }

                    out.flush()
                    out.close()
                    input.close()
                    if (!it.isDisposed) {
                        it.onNext(DownloadStatus(downloadFile, 1f, true))
                        it.onComplete()
                    }
                } else {
                    response.close()
                    throw IOException("HTTP ${response.code}")
                }
            } catch (e: Exception) {
                it.onNext(DownloadStatus(error = e))
                it.onComplete()
            } finally {
                // These calls close whichever streams are still open when an exception cuts the
                // copy short.
                IOUtils.closeQuietly(input)
                IOUtils.closeQuietly(out)
            }
        }
    }

    fun download(botType: BotType, fileId: Int): Observable<DownloadStatus> {
        return botManager.get().bot(botType).downloadFile(fileId).map {
            val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Move the finished file into the public "Remote Bot" downloads folder
            if (it.isComplete) {
                val downloadFile = File("$downloadsPath/Remote Bot/", it.file!!.name)
                // An existing file of the same name is deleted first, because copyTo with
                // overwrite set to false would otherwise fail. The source file is deleted after a
                // successful copy.
                downloadFile.delete()
                it.copy(file = it.file.copyTo(target = downloadFile, overwrite = false)).also { _ ->
                    it.file.delete()
                }
            } else {
                it
            }
        }
    }
}
