/*
 * Runs as a WorkManager job that drains a line-based upload queue kept in the app's files
 * directory, where each line carries level, app, user, tier, version and date fields plus a local
 * file path. doWork loads the upload URL into the shared uploadUrl field, moves the queue to a
 * temporary file and calls uploadFile for each entry. The file's text is POSTed with the other
 * fields as headers. Entries the server accepts have their files deleted, failed lines are
 * appended to a fresh queue file, and any failure or missing URL makes the job ask for a retry.
 */
package com.norvomex.core.trajectory

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import config.UploadConfig

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class TrajectoryUploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "TrajectoryUploadWorker"
        private val MEDIA_TYPE = "text/plain; charset=utf-8".toMediaTypeOrNull()

        /**
         * Inflates the whole gzip stream into memory in 8 KB chunks; input that is not valid gzip
         * raises IOException to the caller.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun decompress(compressed: ByteArray): ByteArray {
            ByteArrayInputStream(compressed).use { bis ->
                GZIPInputStream(bis).use { gis ->
                    val baos = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    var len: Int
                    while (gis.read(buffer).also { len = it } != -1) {
                        baos.write(buffer, 0, len)
                    }
                    return baos.toByteArray()
                }
            }
        }
    }

    /**
     * Each request gets five-second connect, write and read limits, so a stalled upload fails
     * quickly and its line is written back to the queue.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
    /**
     * Set by doWork before any upload; uploadFile dereferences it with !!, and the resulting
     * exception there is caught and reported as a failed upload.
     */
    private var uploadUrl: String? = null

    /**
     * The file is gzipped into memory; finish writes the gzip trailer before the bytes are taken.
     * Any IOException yields null instead of throwing.
     */
    private fun compressFile(file: File): ByteArray? {
        return try {
            val bos = ByteArrayOutputStream()
            GZIPOutputStream(bos).use { gos ->
                file.inputStream().use { fis ->
                    val buffer = ByteArray(4096)
                    var length: Int
                    while (fis.read(buffer).also { length = it } != -1) {
                        gos.write(buffer, 0, length)
                    }
                }
                gos.finish()
            }
            bos.toByteArray()
        } catch (e: IOException) {
            null
        }
    }

    private fun uploadFile(appId: String?, levelId: String?, userId: String?, userTier: String?, appVersion: String?, date: String?, file: File): Boolean {
        // A missing file counts as sent, so its queue line is dropped rather than retried on every
        // run.
        if (!file.exists()) return true

        try {

            val content = String(readFile(file), Charsets.UTF_8)
            val requestBody = content.toRequestBody(MEDIA_TYPE)

            val builder = Request.Builder()
                .url(uploadUrl!!)
                .post(requestBody)
                .addHeader("Content-Type", "text/plain")
                .addHeader("X-App-ID", appId ?: "")
                .addHeader("X-Level-ID", levelId ?: "")
                .addHeader("X-User-ID", userId ?: "")
                .addHeader("X-Date", date ?: "")
                .addHeader("X-App-Version", appVersion ?: "")

            // The tier header is only added when non-empty, while the other headers send an empty
            // string for null.
            if (!userTier.isNullOrEmpty()) {
                builder.addHeader("X-User-Tier", userTier)
            }

            val request = builder.build()
            // Only status 200 counts as sent; another 2xx such as 204 passes isSuccessful but
            // still returns false, so that line is written back to the queue.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful && response.code == 200) {
                    return true
                }
                Log.w(TAG, "Server error code: ${response.code}, message: ${response.message}")
                return false
            }
        } catch (t: Throwable) {
            Log.w(TAG, "OkHttp network request failed", t)
            return false
        }
    }

    override fun doWork(): Result {
        val context = applicationContext
        uploadUrl = UploadConfig.getUploadUrl(context)
        // With no URL, the queue is left untouched for a later attempt.
        if (TextUtils.isEmpty(uploadUrl)) {
            return Result.retry()
        }
        val queueFile = File(context.filesDir, "upload_queue.log")
        if (!queueFile.exists() || queueFile.length() == 0L) return Result.success()

        val tempFile = File(context.filesDir, "upload_queue.log.tmp")
        if (tempFile.exists()) tempFile.delete()
        // Renaming frees the queue path, so the writer below starts a new queue that collects only
        // failures while the old entries are read from the temporary copy. If the rename fails,
        // nothing has been processed yet.
        if (!queueFile.renameTo(tempFile)) return Result.retry()

        var hasFailure = false
        try {
            BufferedReader(FileReader(tempFile)).use { reader ->
                FileWriter(queueFile, true).use { failedWriter ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        if (line!!.trim().isEmpty()) continue
                        // The limit of 7 keeps any '|' inside the path in the last token, for
                        // example "L|A|U|T|1.0|d|/x|y" gives the path "/x|y". Lines with fewer
                        // fields are skipped and not written back.
                        val tokens = line!!.split("\\|".toRegex(), 7).toTypedArray() // 7 parts expected
                        if (tokens.size < 7) continue

                        val levelId = tokens[0]
                        val appId = tokens[1]
                        val userId = tokens[2]
                        val userTier = tokens[3]
                        val appVersion = tokens[4]
                        val dateStr = tokens[5]
                        val localFilePath = tokens[6]
                        val sourceFile = File(localFilePath)

                        var success = false
                        println("发送结果:" + line)
                        if (uploadFile(appId, levelId, userId, userTier, appVersion, dateStr, sourceFile)) {
                            // The source file is removed only after the server confirms the
                            // upload.
                            if (sourceFile.exists()) sourceFile.delete()
                            success = true
                        } else {
                            // The failed line is written back unchanged so the next run retries
                            // it.
                            failedWriter.write(line!! + "\n")
                            hasFailure = true
                        }
                        println("发送结果:" + success)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error processing upload queue", e)
            hasFailure = true
            // The moved lines go back to the queue; those already sent name deleted files, which count as sent.
            runCatching { queueFile.appendText(tempFile.readText()) }
        } finally {
            // The temporary copy is removed in every case; after an exception its text has been
            // appended back to the queue if appendText succeeded.
            if (tempFile.exists()) tempFile.delete()
        }

        // A single failed entry makes the whole run return retry, even when the other entries were
        // sent.
        return if (hasFailure) Result.retry() else Result.success()
    }

    @Throws(IOException::class)
    fun readFile(file: File): ByteArray {
        FileInputStream(file).use { fis ->
            ByteArrayOutputStream().use { bos ->
                val buffer = ByteArray(8192)
                var len: Int
                while (fis.read(buffer).also { len = it } != -1) bos.write(buffer, 0, len)
                return bos.toByteArray()
            }
        }
    }
}
