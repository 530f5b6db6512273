package com.philips.h.android.util

import com.philips.h.android.entity.LOG_CATEGORY_ERROR
import com.philips.h.android.entity.Log
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object AppLog {
  /**
   * Read once when the object is first used, so init should run before any other code installs a
   * handler.
   */
  private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
  val mainScope: CoroutineScope by lazy { MainScope() }

  fun init() {
    // Store the crash stack trace, then hand the exception on to the previous handler
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
      // Runs on the crashing thread, since a crashed main thread never runs a launched block.
      runBlocking {
        // A failed insert is swallowed so the crash still reaches the previous handler.
        try {
          logSync(LOG_CATEGORY_ERROR, "", e.stackTraceString)
        } catch (ignored: Exception) {
        }
        defaultHandler?.uncaughtException(t, e)
      }
    }
  }

  fun log(logCategory: String, logAction: String, logInfo: String = "") {
    // Fire-and-forget; use logSync when the caller must wait for the insert.
    mainScope.launch {
      logSync(logCategory, logAction, logInfo)
    }
  }

  suspend fun logSync(logCategory: String, logAction: String, logInfo: String = "") {
    val log = Log(0, logCategory, logAction, logInfo)
    com.philips.kutil.log("AppLog#logSync: $log")
    db.logDao().insert(log)
  }

  private val Throwable.stackTraceString
    get() = StringWriter().also { printStackTrace(PrintWriter(it)) }.toString()
}
