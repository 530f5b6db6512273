/*
 * Robolectric tests of the general-information screens: doctors and local patients are added,
 * edited, selected, deleted and searched through their dialogs and lists, report templates are
 * edited and reset to the bundled text, the hospital name and logo are saved and shown on the main
 * screen, and the default template toggles. Each test first resets app state, and results are
 * checked both on screen and in the database, read through runBlocking.
 */
package com.philips.h.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import android.content.DialogInterface
import android.view.View
import android.view.MotionEvent
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.textfield.TextInputEditText
import com.philips.h.android.adapter.DoctorAdapter
import com.philips.h.android.adapter.LocalPatientAdapter
import com.philips.h.android.adapter.PartTemplate
import com.philips.h.android.adapter.ReportTemplateAdapter
import com.philips.h.android.entity.Doctor
import com.philips.h.android.entity.LocalPatient
import com.philips.h.android.fragment.ReportTemplateFragment
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.EXTRA_SHOW_AS_SELECTOR
import com.philips.h.android.util.HospitalManager
import com.philips.h.android.util.db
import com.philips.h.android.util.insertAndTrimBodyPartData
import com.philips.kutil.assembleIntent
import com.philips.kutil.gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import splitties.init.appCtx

@RunWith(RobolectricTestRunner::class)
class GeneralInfoTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * Searches depth-first from the window's decor view: a view is returned if it is a Toolbar,
     * otherwise its children are tried in order and the first hit wins; the !! throws if the
     * window holds none.
     */
    private fun Activity.toolbar(): Toolbar {
        fun find(view: View): Toolbar? = view as? Toolbar
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    @Test
    fun doctorAddedInTheEditorIsReturnedByTheSelector() {
        val doctors = Robolectric.buildActivity(DoctorInfoActivity::class.java).setup().get()
        doctors.findViewById<View>(R.id.viewAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Submitting the empty dialog must show the combined error instead of saving.
        dialog.findViewById<View>(R.id.viewAdd).performClick()
        assertEquals("多项输入有误", dialog.findViewById<TextView>(R.id.tvError).text.toString())
        dialog.findViewById<TextInputEditText>(R.id.etDoctorName).setText("王医生")
        dialog.findViewById<TextInputEditText>(R.id.etDepartment).setText("超声科")
        dialog.findViewById<View>(R.id.viewAdd).performClick()
        // The new row appears only after a wait, so the list size is polled.
        waitUntil { doctors.adapter.dataList.size == 1 }

        // A second instance opened with EXTRA_SHOW_AS_SELECTOR acts as a picker: tapping a row
        // sets the result intent to that doctor as JSON.
        val selector = Robolectric.buildActivity(DoctorInfoActivity::class.java,
            assembleIntent(EXTRA_SHOW_AS_SELECTOR to true).setClass(appCtx, DoctorInfoActivity::class.java)).setup().get()
        val rv = selector.findViewById<RecyclerView>(R.id.rv)
        waitUntil { (rv.adapter as DoctorAdapter).dataList.size == 1 }
        rv.row(0).performClick()
        val result = shadowOf(selector).resultIntent.getStringExtra(EXTRA_SELECTED_DOCTOR_JSON)
        assertEquals("王医生" to "超声科", gson.fromJson<Doctor>(result!!).let { it.name to it.department })
    }

    @Test
    fun doctorsDeletedInEditModeLeaveTheOthers() {
        // Three doctors are written straight to the database before the screen opens; row 0 later
        // holds the first of them.
        runBlocking { listOf("甲", "乙", "丙").forEach { db.doctorDao().insert(Doctor(0, it, "超声科")) } }
        val doctors = Robolectric.buildActivity(DoctorInfoActivity::class.java).setup().get()
        waitUntil { doctors.adapter.dataList.size == 3 }
        val removed = ArrayList<Int>()
        // Records the start position of every removal the adapter announces.
        doctors.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += positionStart }
        })
        val rv = doctors.findViewById<RecyclerView>(R.id.rv)
        // A long click enters edit mode with row 1 chosen and a click adds row 2; after
        // confirming, two doctors go and only the first remains, in the database and in the list.
        rv.row(1).performLongClick()
        rv.row(2).performClick()
        doctors.findViewById<View>(R.id.viewDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { doctors.adapter.dataList.size == 1 }
        assertEquals(listOf("甲"), runBlocking { db.doctorDao().getAll() }.map { it.name })
        assertEquals(listOf("甲"), doctors.adapter.dataList.map { it.name })
        // The removals name the rows that held the deleted doctors, never the kept first row.
        assertEquals(2, removed.size)
        assertFalse(0 in removed)
    }

    @Test
    fun patientAddedWithAPickedSexIsFoundBySearch() {
        // One patient exists at the start under card id A1, with height 170.5 and weight 60.5
        // stored as floats.
        runBlocking { db.localPatientDao().insert(LocalPatient(0, "张三", 1, 631152000000L, "A1", 170.5f, 60.5f)) }
        val patients = Robolectric.buildActivity(LocalPatientInfoActivity::class.java).setup().get()
        waitUntil { patients.adapter.dataList.size == 1 }
        patients.findViewById<View>(R.id.viewAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextInputEditText>(R.id.etLocalPatientName).setText("李四")
        dialog.findViewById<TextInputEditText>(R.id.etCardId).setText("A2")
        dialog.findViewById<TextView>(R.id.etBirthDate).text = "1990/05/01"
        // A tap on the sex field opens its list; the pick fills the field.
        val sex = dialog.findViewById<AutoCompleteTextView>(R.id.etPatientSex)
        // A synthesized down and then up at (1, 1) make the tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) sex.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        assertTrue(sex.isPopupShowing)
        // Picks item 0 of the most recent popup list, the dropdown the tap just opened.
        shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.performItemClick(0)
        assertEquals("女", sex.text.toString())
        dialog.findViewById<View>(R.id.viewAdd).performClick()
        waitUntil { patients.adapter.dataList.size == 2 }
        // The first item of the sex list is stored as code 0.
        assertEquals(0, runBlocking { db.localPatientDao().get("A2") }!!.sex)
        // Edited where the decimal separator is a comma, the patient keeps height and weight.
        val locale = Locale.getDefault()
        // The old default is restored in finally, so no later test runs under the German locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            // Row 0 is the patient with card id A1, the one inserted before the screen opened;
            // only its name is changed.
            patients.findViewById<RecyclerView>(R.id.rv).row(0).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextInputEditText>(R.id.etLocalPatientName).setText("张三丰")
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.viewAdd).performClick()
            waitUntil { runBlocking { db.localPatientDao().get("A1") }!!.name == "张三丰" }
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(170.5f to 60.5f, runBlocking { db.localPatientDao().get("A1") }!!.let { it.height to it.weight })
        val search = patients.toolbar().menu.findItem(R.id.actionSearch)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("李", false)
        assertEquals(listOf("李四"), patients.adapter.dataList.map { it.name })
        (search.actionView as SearchView).setQuery("丰", false)
        assertEquals(listOf("张三丰"), patients.adapter.dataList.map { it.name })
        (search.actionView as SearchView).setQuery("", false)
        // An empty query brings back both patients.
        assertEquals(2, (patients.findViewById<RecyclerView>(R.id.rv).adapter as LocalPatientAdapter).itemCount)
    }

    @Test
    fun templateEditPersistsAndResetRestoresTheAsset() {
        // Seeds the body-part rows the template screen reads.
        runBlocking { insertAndTrimBodyPartData(appCtx) }
        val controller = Robolectric.buildActivity(ReportTemplateActivity::class.java).setup()
        val screen = controller.get()
        // Finds a ReportTemplateFragment that has a view on the given activity; taking the
        // activity as a parameter lets the same lookup work after recreate.
        fun page(activity: ReportTemplateActivity = screen) = activity.supportFragmentManager.fragments.firstOrNull { it is ReportTemplateFragment && it.view != null }
        waitUntil { page() != null }
        val page = page()!!
        val parts = page.requireView().findViewById<RecyclerView>(R.id.rv)
        // The outer list holds two body parts, and each row carries its own nested list of
        // templates.
        waitUntil { parts.adapter!!.itemCount == 2 }
        val templates = parts.row(0).findViewById<RecyclerView>(R.id.rv)
        templates.row(0).performClick()
        val editor = ShadowDialog.getLatestDialog()
        editor.findViewById<TextInputEditText>(R.id.etTemplate).setText("肝脏未见异常。")
        editor.findViewById<View>(R.id.viewSave).performClick()
        // Reads the body part with the given name from the database: templatesJson is a JSON array
        // of strings, each string itself a JSON PartTemplate, and the first one is returned, or
        // null if that part is missing.
        fun liver() = runBlocking { db.bodyPartDao().getAll() }.firstOrNull { it.name == "腹部" }
            ?.let { bp -> gson.fromJson<List<String>>(bp.templatesJson).map { gson.fromJson<PartTemplate>(it) }.first() }
        waitUntil { liver()?.templates == listOf("肝脏未见异常。") }
        // The page stays and shows the edited text.
        waitUntil { (page()?.view?.findViewById<RecyclerView>(R.id.rv)?.adapter as? ReportTemplateAdapter)?.dataList?.firstOrNull()?.templates == listOf("肝脏未见异常。") }

        // Reset asks for confirmation; afterwards the first template holds the bundled asset text
        // again.
        shadowOf(screen).clickMenuItem(R.id.actionReset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { liver()?.templates == listOf("肝脏大小、形态正常，包膜光滑，实质回声均匀，肝内管道结构清晰。") }
        // Recreated by the system, the screen restores its pages and shows them again.
        controller.recreate()
        waitUntil { page(controller.get()) != null }
    }

    @Test
    fun hospitalInfoIsSavedAndShownOnTheMainScreen() {
        // The name is cleared first, so the later assertion can only pass through saving.
        HospitalManager.name = null
        // Storage permission is granted up front so choosing a logo is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = Robolectric.buildActivity(HospitalInfoEditorActivity::class.java).setup().get()
        editor.findViewById<View>(R.id.viewSelectLogo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.viewGallery).performClick()
        idleMain()
        // Choosing the gallery starts a GET_CONTENT request for a result, which the test answers
        // itself with a three-byte file.
        val gallery = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val picked = File(appCtx.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Once a logo is chosen, the control that clears it becomes visible.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.viewClear).visibility)
        editor.findViewById<TextInputEditText>(R.id.etHospitalName).setText("第一人民医院")
        editor.findViewById<View>(R.id.viewSave).performClick()
        assertEquals("第一人民医院", HospitalManager.name)
        val logo = File(HospitalManager.logoFilePath!!)
        // Saving copies the picked file into filesDir with its bytes intact; the stored logo path
        // points at that copy, not at the cache file.
        assertEquals(appCtx.filesDir, logo.parentFile)
        assertEquals(listOf<Byte>(1, 2, 3), logo.readBytes().toList())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            assertEquals("第一人民医院", main.get().findViewById<TextView>(R.id.tvHospitalName).text.toString())
        } finally {
            // The main screen is torn down even when the assertion fails.
            main.pause().stop().destroy()
        }
    }

    @Test
    fun defaultTemplateToggles() {
        // From index 0, one tap moves the default to index 1; the stored index changes at once,
        // the label only after a wait.
        AppPref.reportTemplateIndex = 0
        val screen = Robolectric.buildActivity(GeneralInfoManagerActivity::class.java).setup().get()
        val label = screen.findViewById<TextView>(R.id.tvSelectedTemplate)
        assertEquals("标准模板", label.text.toString())
        screen.findViewById<View>(R.id.viewDefaultTemplate).performClick()
        assertEquals(1, AppPref.reportTemplateIndex)
        waitUntil { label.text.toString() == "ICU模板" }
    }
}
