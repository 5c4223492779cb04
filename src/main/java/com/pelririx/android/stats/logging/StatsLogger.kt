/*
 * Sends SDK log messages to Logcat, splitting long ones into chunks, and can also copy each
 * printed chunk into a rotating text file in the app's files directory. writeLog passes each
 * message to the private logcat interceptor. Its printLog picks the Log method by priority. When
 * file writing is on and the API level is at least O, it launches an IO coroutine that calls
 * writeToFile while holding a shared mutex. enableFileWriting sets the context and the file flag
 * together, so the lateinit context is always set before any write can run.
 */
package com.pelririx.android.stats.logging

import android.content.Context
import android.os.Build
import android.util.Log
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * class used for logging message through Logcat
 */
internal object StatsLogger {
    var enableFixedTagName = false

    private const val TAG_CHAR_LIMIT = 23
    /**
     * Messages longer than this many characters are split into chunks by onLog.
     */
    private const val MESSAGE_CHAR_LIMIT = 3500
    private const val PELRIRIX_STATS_SYSTEM_PROP_KEY = "debug.com.pelririx.android.stats"
    private const val SYSTEM_PROP_NAME = "android.os.SystemProperties"

    private const val FILE_NAME = "stats-log.txt"
    /**
     * Number of message lines the file keeps once rotation starts; the index line at the top is
     * extra.
     */
    private const val MAX_FILE_LOG_LINES = 1000

    /**
     * A weak reference, so the logger does not keep the Context alive; writeToFile skips writing
     * once it has been cleared.
     */
    private lateinit var context: WeakReference<Context>
    private var fileWritingEnabled = false
    /**
     * Lets only one coroutine at a time read, change and rewrite the file in writeToFile.
     */
    private val fileMutex = Mutex()

    /**
     * Reads the debug system property through reflection; debug logging is enabled
     * when the property is set to a non-empty value.
     */
    private fun getSystemStatsDebugProperty(): Boolean {
        // Any reflection failure logs an error and gives null, which counts as disabled; loge does
        // not check isDebugEnabled, so this does not recurse.
        val property = try {
            val systemPropertiesClass = Class.forName(SYSTEM_PROP_NAME)
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java)
            getMethod.invoke(null, PELRIRIX_STATS_SYSTEM_PROP_KEY) as String
        } catch (e: Exception) {
            loge(e) {
                e.message ?: "getSystemStatsDebugProperty: exception"
            }
            null
        }

        return !property.isNullOrEmpty()
    }


    /**
     * defining an interface to intercept message for log
     */
    interface LogInterceptor {
        fun onLog(priority: Int, tag: String, message: String, throwable: Throwable? = null)
    }

    /**
     * default implementation of logger through logcat
     */
    private val logcatLogger = object : LogInterceptor {
        override fun onLog(priority: Int, tag: String, message: String, throwable: Throwable?) {
            if (message.length > MESSAGE_CHAR_LIMIT) {
                // For a message of 8000 characters, chunkCount is 2 and the loop prints [0,3500),
                // [3500,7000) and [7000,8000).
                val chunkCount: Int = message.length / MESSAGE_CHAR_LIMIT     // integer division
                for (i in 0..chunkCount) {
                    val max: Int = MESSAGE_CHAR_LIMIT * (i + 1)
                    // The final chunk takes the rest of the message to its end.
                    if (max >= message.length) {
                        printLog(priority, tag, "chunk $i of $chunkCount: " + (if (i != 0) "\n" else "") + message.substring(
                            MESSAGE_CHAR_LIMIT * i) + "\n", throwable)
                    } else {
                        printLog(priority, tag,
                            "chunk $i of $chunkCount: " + (if (i != 0) "\n" else "") + message.substring(
                                MESSAGE_CHAR_LIMIT * i, max) + "\n", throwable)
                    }
                }
            } else {
                printLog(priority, tag, message, throwable)
            }
        }

        private fun printLog(priority: Int, tag: String, message: String, throwable: Throwable?) {
            // Priorities outside VERBOSE to ERROR print nothing to Logcat but still reach the file
            // step below.
            when (priority) {
                Log.VERBOSE -> Log.v(tag, message, throwable)
                Log.DEBUG -> Log.d(tag, message, throwable)
                Log.INFO -> Log.i(tag, message, throwable)
                Log.WARN -> Log.w(tag, message, throwable)
                Log.ERROR -> Log.e(tag, message, throwable)
            }
            // The java.nio.file calls in writeToFile need API 26 (O), so older devices only log to
            // Logcat.
            if (fileWritingEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CoroutineScope(Dispatchers.IO).launch {
                    fileMutex.withLock {
                        writeToFile(tag, message)
                    }
                }
            }
        }
    }

    private fun getIndex(index: Int): Int {
        return if (index < MAX_FILE_LOG_LINES) index + 1 else 1
    }

    /**
     * Appends the message to the log file. Once the file holds more than
     * [MAX_FILE_LOG_LINES] lines, lines are overwritten in rotation, using the
     * index stored in the first line of the file.
     */
    private suspend fun writeToFile(tag: String, message: String) {
        if (fileWritingEnabled) {
            val weakContext = context.get()
            if (weakContext != null) {
                val date = Date(System.currentTimeMillis())
                val formatter = SimpleDateFormat("dd/MM-yyyy HH:mm:ss:SSS", Locale.ENGLISH)
                val dateFormatted = formatter.format(date)

                try {
                    val fileName = Paths.get("${weakContext.filesDir}/$FILE_NAME")
                    val logMessage = "$dateFormatted; Tag: $tag; Message: $message\n"

                    // A new file starts with the index line, which is counted in fileLines below.
                    if (!Files.exists(fileName)) {
                        Files.write(fileName, "line-index=1\n".toByteArray(), StandardOpenOption.CREATE)
                    }
                    val fileLines: MutableList<String> = Files.readAllLines(fileName, Charsets.UTF_8).toMutableList()
                    // Appends until the file holds the index line plus 1000 messages; after that,
                    // each write replaces one existing line instead.
                    if (fileLines.size > MAX_FILE_LOG_LINES) {

                        try {
                            // We get last index from the first line
                            val index = fileLines[0].split("=").last().toInt()
                            fileLines[index] = logMessage.removeSuffix("\n")
                            // After writing we update index to next one
                            fileLines[0] = "line-index=${getIndex(index)}"
                            // Remove all lines after the 1000th entry
                            val last = fileLines.subList(0, MAX_FILE_LOG_LINES + 1)
                            Log.d("TAG", "writeToFile: List size ${last.size}")
                            // Rewrites the file with only the first 1001 lines, dropping any extra
                            // lines.
                            Files.write(fileName, last, Charsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Files.write(fileName, logMessage.toByteArray(), StandardOpenOption.APPEND)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Log.w("writeToFile", "Context is null")
            }
        } else {
            Log.w("writeToFile", "Filewriting not enabled")
        }
    }


    /**
     * Passing false stops file writes but still replaces the stored context.
     */
    fun enableFileWriting(ctx: Context, fileWritingEnabled: Boolean) {
        context = WeakReference(ctx)
        this.fileWritingEnabled = fileWritingEnabled
    }

    /**
     * Reads the system property again on every access; it is not cached.
     */
    val isDebugEnabled: Boolean
        get() {
            return getSystemStatsDebugProperty()
        }

    fun writeLog(
        logLevel: Int,
        message: String,
        tr: Throwable? = null
    ) {
        // Every message goes out under SDK_LOG_TAG.
        logcatLogger.onLog(logLevel, SDK_LOG_TAG, message, tr)
    }
}
