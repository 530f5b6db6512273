/*
 * Shows a stored report as a printable HTML page with a doctor's signature pad, and commits and
 * prints it. The report number comes from the intent. The report is loaded from the database and
 * an asset template is chosen, then placeholder words in the template are replaced with report
 * fields. The signature pad writes a temporary PNG whose path goes into the HTML, so the preview
 * shows the signature before commit. Committing stores the signature permanently, saves the report
 * and sends the web view's content to the system print service.
 */
package com.philips.h.android

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.print.PrintManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.entity.LOG_ACTION_COMMIT
import com.philips.h.android.entity.LOG_ACTION_PRINT
import com.philips.h.android.entity.LOG_CATEGORY_REPORT
import com.philips.h.android.entity.Report
import com.philips.h.android.entity.ReportImage
import com.philips.h.android.util.AppLog
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.HospitalManager
import com.philips.h.android.util.db
import com.philips.h.android.util.toSexString
import com.philips.kutil.compressToFile
import com.philips.kutil.getContentView
import com.philips.kutil.gson
import com.philips.kutil.isJSON
import java.io.File
import kotlinx.android.synthetic.main.activity_report_pdf.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能：生成PDF文档并打印
 */
class ReportPdfActivity : AppCompatActivity() {

    // 实体类对象
    var report: Report? = null

    /**
     * Read lazily from the intent; onCreate finishes at once when it is null or blank, so later
     * code can use it with !!.
     */
    private val reportNum: String? by lazy { intent.getStringExtra(EXTRA_REPORT_NUM) }

    /**
     * Coroutines launched here run on the main thread, so the UI can be changed directly after the
     * database calls.
     */
    private val mainScope by lazy { MainScope() }

    // 签名图片路径
    var signPathInHtml = ""

    // HTML模板
    var htmlTemplate = ""

    /**
     * Evaluated once, on first use. fillInHtml returns before touching it while report is null, so
     * it is built from the loaded report; text that is not JSON gives an empty object.
     */
    private val reportExtraHeader: JSONObject
            by lazy { if (report?.extraHeaderJson.isJSON()) JSONObject(report!!.extraHeaderJson) else JSONObject() }

    /**
     * 创建活动
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_pdf)
        if (reportNum.isNullOrBlank()) {
            finish()
            return // 没有传入报告编号
        }

        // 调整网页视图缩放
        val contentWidthPx = resources.displayMetrics.widthPixels - 32 * resources.displayMetrics.density
        // Scales the page so a template about 820 px wide fits the screen minus 32 dp; e.g. 1080
        // px at density 3 gives (1080 - 96) / 820 * 100 = 120 percent.
        web.setInitialScale((contentWidthPx / 820f * 100).toInt())
        web.settings.allowFileAccess = true
        web.settings.textZoom = 100

        mainScope.launch {
            report = db.reportDao().get(reportNum!!)
            if (report == null) {
                finish()
                return@launch // 没有找到报告信息
            }

            // 读取HTML模板
            htmlTemplate = withContext(Dispatchers.IO) {
                // A committed report keeps the template it was committed with; otherwise the
                // current preference is used. A null or -1 index falls back to the preference.
                // Index 0 selects PrintTemplate.html and any other value the ICU template.
                val template = if ((report?.committedTemplateIndex ?: -1) != -1) report?.committedTemplateIndex ?: 0
                else AppPref.reportTemplateIndex
                assets.open(if (template == 0) "PrintTemplate.html" else "PrintTemplate_ICU.html")
                    .reader().readText()
            }

            // A committed report shows its saved signature, or the no-signature text, and is
            // locked against further signing.
            if (report?.isCommitted == true) {
                if (report!!.signFileValid()) {
                    // 显示签名图片
                    signPad.signatureBitmap = BitmapFactory.decodeFile(report!!.signFilePath)
                    signPathInHtml = report!!.signFilePath
                } else {
                    // 没有签名也显示“没有签名”
                    viewEmpty.setText(R.string.no_sign)
                }
                // 切换为已提交状态
                setupViewAsCommitted()
            }
            // Runs only after the template has been read, so the first render already has report
            // data.
            loadWebView()
        }

        // 《清除签名》
        viewClear.setOnClickListener {
            signPad.clear()
        }

        // 《打印》
        viewPrint.setOnClickListener {
            // An already committed report prints without asking; otherwise a confirmation is
            // shown, whose message depends on whether the pad is empty.
            if (report?.isCommitted == true) {
                commitAndPrint()
            } else {
                AlertDialog
                    .Builder(this, R.style.AppAlertDialog)
                    .setTitle(R.string.title_commit)
                    .setMessage(if (signPad.isEmpty) R.string.content_commit_no_sign else R.string.content_commit)
                    .setPositiveButton(R.string.positive_commit) { _, _ ->
                        commitAndPrint()
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->

                    }
                    .show()
            }
        }

        // 《隐藏界面》
        viewHideUi.setOnClickListener {
            setUiShowing(false)
        }

        // 《恢复界面》
        viewShowUi.setOnClickListener {
            setUiShowing(true)
        }

        // 绘制签名的回调
        signPad.setOnSignedListener(object : SignaturePad.OnSignedListener {

            override fun onStartSigning() {
                viewEmpty.visibility = View.INVISIBLE
            }

            override fun onClear() {
                viewEmpty.visibility = View.VISIBLE
                // Reloads the preview only when a temporary signature file existed and was
                // removed.
                if (getTempSignFile().delete()) {
                    signPathInHtml = ""
                    loadWebView()
                }
            }

            override fun onSigned() {
                viewEmpty.visibility = View.INVISIBLE
                // Each finished stroke rewrites the temporary PNG and re-renders the page, so the
                // preview follows the pad.
                signPad.transparentSignatureBitmap?.compressToFile(this@ReportPdfActivity, null, getTempSignFile())
                    ?.let {
                        signPathInHtml = it.absolutePath
                        loadWebView()
                    }
            }

        })

    }

    /**
     * 销毁活动
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removes the unsaved temporary signature; a committed signature is in a separate file
        // written by commitAndPrint.
        getTempSignFile().delete()
    }

    /**
     * 获取临时签名文件
     */
    private fun getTempSignFile() =
        File(filesDir, "temp_sign_${report?.id?.toString() ?: "no_report"}.png")

    /**
     * 加载网页视图
     */
    internal fun loadWebView() {
        web.loadDataWithBaseURL(null, fillInHtml(), "text/html", "utf-8", null)
    }

    /**
     * 将视图设置为已提交状态
     */
    internal fun setupViewAsCommitted() {
        viewClear.visibility = View.INVISIBLE
        // Returning true consumes every touch, so the pad can no longer be changed after commit.
        signPad.setOnTouchListener { _, _ -> true } // 拦截触摸
        viewPrint.setText(R.string.print)
    }

    /**
     * 设置界面是否显示
     */
    private fun setUiShowing(isShowing: Boolean) {
        // 界面按钮开关
        if (isShowing) {
            viewShowUi.hide()
            viewHideUi.show()
        } else {
            viewShowUi.show()
            viewHideUi.hide()
        }
        // 界面顶板出现与消失动画
        val ani = ValueAnimator.ofFloat(1f).setDuration(200)
        ani.interpolator = DecelerateInterpolator()
        ani.addUpdateListener {
            val value = it.animatedValue as Float
            val f = if (isShowing) 1f - value else value
            viewToolbar!!.translationY = -f * viewToolbar.height
            viewSignPanel!!.translationY = f * viewSignPanel.height
        }
        // 开始运行动画
        ani.start()
    }

    /**
     * 读取扩展头中的字符串字段，不存在或读取失败时返回null
     */
    private fun JSONObject.getStringOrNull(key: String): String? {
        // Missing keys and values that cannot be read as a string both give null; the callers then
        // insert an empty string.
        if (!has(key)) return null
        return try {
            getString(key)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 将纯文本转为HTML文本
     */
    private fun String.toHtmlText(): String = TextUtils.htmlEncode(this)

    /**
     * 填入html模板数据
     */
    private fun fillInHtml(): String {
        if (report == null) return htmlTemplate
        // Keeps only entries whose ck is true and uses their f as a local file path.
        val list = gson.fromJson<List<ReportImage>>(report!!.imagesJson).filter { it.ck }.map { it.f }
        // Each replace swaps every occurrence of a bare placeholder word. Text values are
        // HTML-escaped first, and an age of -1 becomes empty.
        var s = htmlTemplate
            .replace("hospitalName", (HospitalManager.name ?: "").toHtmlText())
            .replace("reportNum", report!!.reportNum.toHtmlText())
            .replace("patientName", report!!.patientName.toHtmlText())
            .replace("patientSex", (report!!.patientSex.toSexString(this) ?: "").toHtmlText())
            .replace("patientAge", if (report!!.patientAge != -1) report!!.patientAge.toString() else "")
            .replace("cardId", report!!.patientCardId.toHtmlText())
            .replace("hospitalNumber", (reportExtraHeader.getStringOrNull("hospitalNumber") ?: "").toHtmlText())
            .replace("patientDepartment", report!!.department.toHtmlText())
            .replace("modelName", report!!.modelName.toHtmlText())
            .replace("clinicalDiagnosis", report!!.diagnosis.toHtmlText())
            .replace("bodyPart", report!!.bodyPart.toHtmlText())
            .replace("studyUID", report!!.studyUID.toHtmlText())

        // Fills image slots in order; e.g. two checked images fill image0 and image1.
        for ((i, n) in list.withIndex()) {
            s = s.replace("image$i", "file://$n".toHtmlText())
        }
        // Hides the slots that are still unused, for example imageShow2 to imageShow5 when there
        // are two images. The template is assumed to have six slots, 0 to 5; with six or more
        // images the range is empty.
        for (i in list.size..5) {
            s = s.replace("imageShow$i", "none")
        }

        // Newlines become </br> after escaping, so the break tags themselves are not escaped.
        s = s
            .replace("seen", report!!.seen.toHtmlText().replace("\n", "</br>"))
            .replace("description", report!!.description.toHtmlText().replace("\n", "</br>"))
            .replace("doctorName", report!!.doctorName.toHtmlText())
            .replace("recorder", report!!.recorder.toHtmlText())
            .replace("printDate", DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()).toString())

        // Without data the whole data block is hidden; otherwise its text is filled in.
        if (report!!.data.isBlank()) {
            s = s.replace("showReportData", "none")
        } else {
            s = s.replace("reportData", report!!.data.toHtmlText().replace("\n", "</br>"))
        }

        // Uses either the temporary or the committed signature path; with none, the signature
        // element is hidden.
        if (signPathInHtml.isNotBlank()) {
            s = s.replace("doctorSign", "file://$signPathInHtml".toHtmlText())
        } else {
            s = s.replace("showDoctorSign", "none")
        }

        // Zero or negative values leave the field empty; e.g. 172.5 gives "172.5cm".
        s = s
            .replace(
                "patientHeight",
                report!!.patientHeight.takeIf { it > 0 }?.let { String.format("%.1fcm", it) } ?: ""
            )
            .replace(
                "patientWeight",
                report!!.patientWeight.takeIf { it > 0 }?.let { String.format("%.1fkg", it) } ?: ""
            )
            .replace("bedNumber", (reportExtraHeader.getStringOrNull("bedNumber") ?: "").toHtmlText())
            .replace("ventilationState", (reportExtraHeader.getStringOrNull("ventilationState") ?: "").toHtmlText())

        return s
    }

    /**
     * 《提交&打印》
     */
    internal fun commitAndPrint() {
        // On the first commit the signature is written to a permanent file. If compression yields
        // null, the whole commit and print is abandoned. An empty pad is stored as "no_sign".
        if (report == null) return
        if (!report!!.isCommitted) {
            if (!signPad.isEmpty) {
                // 保存签名文件
                report!!.signFilePath =
                    (signPad.transparentSignatureBitmap?.compressToFile(this@ReportPdfActivity) ?: return).absolutePath
            } else {
                report!!.signFilePath = "no_sign"
            }
            report!!.modifyAt = System.currentTimeMillis()
            // Records the template in use, so reopening this report renders the same layout.
            report!!.committedTemplateIndex = AppPref.reportTemplateIndex
            // Tells the caller a commit took place.
            setResult(Activity.RESULT_OK)
            AppLog.log(LOG_CATEGORY_REPORT, LOG_ACTION_COMMIT, report?.toString() ?: "no_report")
        }

        // Saves first and locks the view, then prints what the web view is currently showing.
        mainScope.launch {
            // 提交到数据库
            db.reportDao().update(report!!)
            setupViewAsCommitted()

            // 打印
            val jobName = getString(R.string.fmt_doc_name, report!!.reportNum, report!!.id)
            val printAdapter = web.createPrintDocumentAdapter(jobName)
            val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
            printManager.print(jobName, printAdapter, null)
            AppLog.log(LOG_CATEGORY_REPORT, LOG_ACTION_PRINT, report?.toString() ?: "no_report")
            // 使用Snackbar提示打印任务添加到了系统打印服务中
            getContentView()?.let {
                // Indefinite, so the message stays until the action is tapped or it is dismissed.
                Snackbar.make(it, getString(R.string.fmt_print_jobs_added, printManager.printJobs.size), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ignore) {}
                    .show()
            }
        }
    }
}
