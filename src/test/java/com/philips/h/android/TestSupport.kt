/*
 * Shared helpers for the Robolectric tests, built around the main looper. The polling helpers
 * advance the looper's fake clock in small steps and sleep briefly, so that results posted back by
 * Room and other threads get delivered. resetAppState wipes the global state that outlives a test,
 * and the test classes call it from @Before. The other helpers place fixture DICOM files and read
 * what the views show, such as snackbar texts and laid-out list rows.
 */
package com.philips.h.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import com.philips.h.android.util.db
import com.philips.h.android.util.dicom.DICOMFileManager
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import splitties.init.appCtx

/** Runs the main looper (and its clock) until the condition holds, letting Room's threads work. */
fun waitUntil(seconds: Int = 10, state: () -> Any? = { null }, condition: () -> Boolean) {
    // The deadline is wall-clock time because idleFor only moves Robolectric's looper clock; with
    // the default of 10 it lies 10 000 ms from now.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        // On timeout, check throws an IllegalStateException whose message includes state(), which
        // prints null by default.
        check(System.currentTimeMillis() < end) { "Condition not met in $seconds s: ${state()}" }
        // Each round runs the main-looper tasks due within 50 ms of fake time, then sleeps 10 ms
        // so background threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/**
 * Runs the main-looper tasks due in the next 200 ms by default, without polling any condition.
 */
fun idleMain(millis: Long = 200) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

/**
 * The database, the app's preferences, the DICOM list and the snackbar queue outlive a test in
 * Robolectric's shared class loader.
 */
fun resetAppState() {
    (DICOMFileManager.getDicomList() as MutableList).clear()
    // The DICOM list and the dcm files are both emptied, so entries found in one test are not seen
    // in the next.
    DICOMFileManager.dcmFiles.clear()
    // Room refuses clearAllTables on the main thread, so it runs on Dispatchers.IO while
    // runBlocking waits for it.
    runBlocking(Dispatchers.IO) { db.clearAllTables() }
    // commit writes synchronously, so the preferences are already empty when the test body starts.
    appCtx.getSharedPreferences("${appCtx.packageName}_pref.xml", 0).edit().clear().commit()
    // SnackbarManager is not public, so both the class and its singleton are reached by
    // reflection.
    val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
    // It shows one snackbar at a time; clearing its current and next records keeps a snackbar left
    // over from an earlier test from holding back new ones.
    for (name in listOf("currentSnackbar", "nextSnackbar")) {
        manager.getDeclaredField(name).apply { isAccessible = true }.set(instance, null)
    }
}

/** The activity the launcher starts, as the launcher intent names it. */
fun launcherIntent(): Intent = appCtx.packageManager.getLaunchIntentForPackage(appCtx.packageName)!!

/** Copies a checked-in DICOM file into the app's files dir, where the scan and the SCP keep them. */
fun copyDicom(name: String, modifiedAgoMillis: Long = 0): File {
    val file = File(appCtx.filesDir, name)
    // Reads the file from the dicom folder of the test resources; an unknown name makes the stream
    // null, and the !! then throws.
    TestSupport::class.java.getResourceAsStream("/dicom/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    // Back-dates the modification time; for example, 60000 makes the file a minute old.
    file.setLastModified(System.currentTimeMillis() - modifiedAgoMillis)
    return file
}

/** Texts of the snackbars now attached to the activity's window. */
fun Activity.snackbarTexts(): List<String> {
    val found = ArrayList<String>()
    fun walk(view: View) {
        // Matches on the Material snackbar's text view id, then descends into every child group;
        // with no snackbar showing, the list stays empty.
        if (view is TextView && view.id == com.google.android.material.R.id.snackbar_text) found += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(window.decorView)
    return found
}

/**
 * Exists only to supply a class for getResourceAsStream in copyDicom.
 */
object TestSupport

/** Lays the list out at phone size and returns the row bound at that position. */
fun RecyclerView.row(position: Int): View {
    // Measures exactly at 1080 by 1920 and lays out, so rows are bound without a window; a
    // position outside that area has no holder, and the !! then throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
