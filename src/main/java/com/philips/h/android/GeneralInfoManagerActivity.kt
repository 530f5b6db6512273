/*
 * Menu screen that opens the hospital, doctor, local patient and report template editors, and
 * flips the default report template between index 0 and 1 stored in AppPref. The
 * tvSelectedTemplate label shows which template is chosen. onResume refreshes it with no
 * animation. A toggle refreshes it with a slide animation, whose end action calls the same refresh
 * without animation to swap the text and background before sliding the label back in.
 */
package com.philips.h.android

import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.philips.h.android.util.AppPref
import com.philips.kutil.assembleIntent

class GeneralInfoManagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_info_manager)

        findViewById<TextView>(R.id.viewHospitalInfo).setOnClickListener {
            val intent = assembleIntent()
            intent.setClass(this, HospitalInfoEditorActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewDoctorInfo).setOnClickListener {
            val intent = assembleIntent()
            intent.setClass(this, DoctorInfoActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewPatientInfo).setOnClickListener {
            val intent = assembleIntent()
            intent.setClass(this, LocalPatientInfoActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewReportTemplate).setOnClickListener {
            val intent = assembleIntent()
            intent.setClass(this, ReportTemplateActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewDefaultTemplate).setOnClickListener {
            // Any stored value other than 0 becomes 0, so 1 gives 0, 0 gives 1, and an
            // out-of-range value such as 5 gives 0.
            AppPref.reportTemplateIndex = if (AppPref.reportTemplateIndex == 0) 1 else 0
            refreshSelectedTemplate(true)
        }
    }

    /**
     * Refreshing here makes the label match the stored index when the user returns from any of the
     * screens opened above.
     */
    override fun onResume() {
        super.onResume()
        refreshSelectedTemplate()
    }

    /**
     * With withAnim true the method returns early after starting the slide-out. The text is only
     * changed later, inside the end action, by a recursive call that uses the default false.
     */
    private fun refreshSelectedTemplate(withAnim: Boolean = false) {
        if (withAnim) {
            // Slide the label out, update it, then slide it back in from below
            findViewById<TextView>(R.id.tvSelectedTemplate).animate().alpha(0f)
                .translationY(-findViewById<TextView>(R.id.tvSelectedTemplate).height.toFloat())
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    // Posting the reposition queues it after the slide-out ends. The label is
                    // placed two label-heights down, then animated back to translationY 0, its
                    // layout position.
                    findViewById<TextView>(R.id.tvSelectedTemplate).post {
                        findViewById<TextView>(R.id.tvSelectedTemplate).y =
                            findViewById<TextView>(R.id.tvSelectedTemplate).height.toFloat() * 2
                        refreshSelectedTemplate()
                        findViewById<TextView>(R.id.tvSelectedTemplate).animate().alpha(1f)
                            .translationY(0f)
                            .setInterpolator(DecelerateInterpolator()).start()

                    }

                }
                .start()

            return
        }
        // getOrNull makes an index outside the array fall back to def_report_template. For
        // example, index 1 with a one-entry array shows the default string.
        findViewById<TextView>(R.id.tvSelectedTemplate).text =
            resources.getStringArray(R.array.report_templates)
                .getOrNull(AppPref.reportTemplateIndex)
                ?: resources.getString(R.string.def_report_template)
        // Index 0 gets bg_selected_template, and every other index gets the ICU background.
        findViewById<TextView>(R.id.tvSelectedTemplate).setBackgroundResource(if (AppPref.reportTemplateIndex == 0) R.drawable.bg_selected_template else R.drawable.bg_selected_template_icu)

    }
}
