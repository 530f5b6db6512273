/*
 * Help menu that opens bundled documents, logs and a version label. Each document row starts
 * PDFActivity with the row's own text as EXTRA_TITLE and a fixed PDF file name as
 * EXTRA_ASSET_NAME. The logs row starts LogActivity with no extras. The version text is written
 * once in onCreate.
 */
package com.philips.h.android

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.philips.kutil.assembleIntent

class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        findViewById<TextView>(R.id.viewManual).setOnClickListener {
            // The title is read from the clicked row when it is clicked, so the viewer's heading
            // follows whatever text the layout gives that row. The asset name must match a file
            // name exactly as written here.
            val intent = assembleIntent(
                EXTRA_TITLE to findViewById<TextView>(R.id.viewManual).text,
                EXTRA_ASSET_NAME to "用户操作手册.pdf"
            )
            intent.setClass(this, PDFActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewProtocol).setOnClickListener {
            val intent = assembleIntent(
                EXTRA_TITLE to findViewById<TextView>(R.id.viewProtocol).text,
                EXTRA_ASSET_NAME to "隐私声明.pdf"
            )
            intent.setClass(this, PDFActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewTerms).setOnClickListener {
            val intent = assembleIntent(
                EXTRA_TITLE to findViewById<TextView>(R.id.viewTerms).text,
                EXTRA_ASSET_NAME to "用户协议.pdf"
            )
            intent.setClass(this, PDFActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.viewDataSecurityDoc).setOnClickListener {
            val intent = assembleIntent(
                EXTRA_TITLE to findViewById<TextView>(R.id.viewDataSecurityDoc).text,
                EXTRA_ASSET_NAME to "数据安全文档.pdf"
            )
            intent.setClass(this, PDFActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewOSS).setOnClickListener {
            val intent = assembleIntent(
                EXTRA_TITLE to findViewById<TextView>(R.id.viewOSS).text,
                EXTRA_ASSET_NAME to "开源声明.pdf"
            )
            intent.setClass(this, PDFActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.viewLogs).setOnClickListener {
            // Unlike the document rows, this intent carries no extras, so LogActivity gets no
            // title or asset name.
            val intent = assembleIntent()
            intent.setClass(this, LogActivity::class.java)
            startActivity(intent)
        }
        // The version shown is a hard-coded literal, so it has to be edited by hand on each
        // release.
        findViewById<TextView>(R.id.tvVersion).text = "1.1.0_20200924"

    }
}
