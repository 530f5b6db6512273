package com.philips.h.android

import android.content.Intent
import android.os.Looper
import com.philips.h.android.util.db
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import splitties.init.appCtx

/** Runs the main looper (and its clock) until the condition holds, letting Room's threads work. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Condition not met in $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

fun idleMain(millis: Long = 200) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

/** The database and the app's preferences outlive a test in Robolectric's shared class loader. */
fun resetAppState() {
    runBlocking(Dispatchers.IO) { db.clearAllTables() }
    appCtx.getSharedPreferences("${appCtx.packageName}_pref.xml", 0).edit().clear().commit()
}

/** The activity the launcher starts, as the launcher intent names it. */
fun launcherIntent(): Intent = appCtx.packageManager.getLaunchIntentForPackage(appCtx.packageName)!!
