package com.philips.h.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.philips.h.android.R
import com.philips.h.android.util.dicom.DICOM
import com.philips.h.android.util.toSexString
import com.philips.kutil.view.AlwaysMarqueeText
import com.philips.kutil.widget.SimpleAdapter2
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import splitties.init.appCtx
import splitties.resources.color

class PatientAdapter : SimpleAdapter2<DICOM>(R.layout.item_patient) {
    private val mainScope by lazy { MainScope() }
    /**
     * Loaded once from the application context and reused by every bind as the fallback doctor
     * name.
     */
    private val def by lazy { appCtx.resources.getString(R.string.def) }

    override fun bindData2(context: Context, itemView: View, position: Int, data: DICOM) {
        // Alternate row shading
        itemView.setBackgroundColor(if (position % 2 == 0) Color.TRANSPARENT else context.color(R.color.list_dark))

        val tvId: TextView = itemView.findViewById(R.id.tvId)
        // Positions are zero-based, so the first row shows "1".
        tvId.text = "${position + 1}"

        val tvName: AlwaysMarqueeText = itemView.findViewById(R.id.tvName)
        tvName.text = data.patientName ?: context.resources.getString(R.string.def)

        // The department comes from a suspending lookup, so this text is filled in on the main
        // thread after findDoctor returns, later than the other fields.
        // A row rebound before the lookup ends cancels it, so the old patient's doctor is not
        // written into it.
        (itemView.tag as? Job)?.cancel()
        itemView.tag = mainScope.launch {
            val doctor = data.findDoctor()
            val tvDepartment: AlwaysMarqueeText = itemView.findViewById(R.id.tvDepartment)
            tvDepartment.text = context.resources.getString(
                R.string.fmt_doctor_and_department,
                data.doctorName?.takeIf { it.isNotBlank() } ?: def,
                doctor?.department ?: context.resources.getString(R.string.unknown_department)
            )
        }

        val tvCreateDate: TextView = itemView.findViewById(R.id.tvCreateDate)
        tvCreateDate.text = DateFormat.format("yyyy/MM/dd", data.studyAt)

        val tvDesc: AlwaysMarqueeText = itemView.findViewById(R.id.tvDesc)
        // A null result from toSexString shows the unknown-sex label instead.
        tvDesc.text = appCtx.resources.getString(R.string.fmt_patient_desc, data.sex.toSexString(context) ?: context.resources.getString(R.string.unknown_sex), data.age, data.cardId)
    }
}
