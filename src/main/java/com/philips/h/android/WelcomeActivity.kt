/*
 * Gates the app behind a consent dialog, then prepares body-part data and routes to the main
 * screen or to an animated setup panel. Consent lives in the "agreedProtocol" boolean: the getter
 * reads it, and the setter writes it through savePref. Once consent is true, startInitOrMain runs
 * directly and the dialog is skipped. startInitOrMain runs a coroutine that stops on a failed data
 * step, and otherwise waits and branches on AppPref.deviceId. The string extension turns two 《…》
 * titles into clickable spans that open PDF assets, and the welcome dialog and the setup checkbox
 * both use it.
 */
package com.philips.h.android

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.util.AppLog
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.insertAndTrimBodyPartData
import com.philips.kutil.assembleIntent
import com.philips.kutil.contentView
import com.philips.kutil.immersion
import com.philips.kutil.savePref

import kotlinx.android.synthetic.main.activity_welcome.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import splitties.resources.color

class WelcomeActivity : AppCompatActivity() {

    /**
     * The getter defaults to false when the key is absent, so the dialog shows until agreement is
     * stored.
     */
    private var agreedProtocol: Boolean
        get() = getSharedPreferences("${packageName}_pref.xml", Context.MODE_PRIVATE)
            .getBoolean("agreedProtocol", false)
        set(value) {
            savePref("agreedProtocol", value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.init()
        super.onCreate(savedInstanceState)
        immersion()

        setContentView(R.layout.activity_welcome)
        if (agreedProtocol) {
            startInitOrMain()
        } else {
            // The dialog cannot be cancelled, so the user must choose; disagreeing finishes every
            // activity in the task. The message view only exists after show(). It needs
            // LinkMovementMethod, or taps never reach the ClickableSpans.
            AlertDialog.Builder(this, R.style.AppAlertDialog)
                .setTitle(R.string.title_welcome_protocol)
                .setMessage(
                    getString(R.string.content_welcome_protocol).getClickableProtocol(
                        color(R.color.colorPrimary)
                    )
                )
                .setPositiveButton(R.string.agree) { _, _ ->
                    agreedProtocol = true
                    startInitOrMain()
                }
                .setNegativeButton(R.string.disagree) { _, _ ->
                    finishAffinity()
                }
                .setCancelable(false)
                .show()
                .findViewById<TextView>(android.R.id.message)?.movementMethod =
                LinkMovementMethod.getInstance()
        }
    }

    private fun startInitOrMain() {
        MainScope().launch {
            // A false result shows an indefinite snackbar. Its ignore action goes straight to
            // startMain and skips the deviceId check.
            if (!insertAndTrimBodyPartData(this@WelcomeActivity)) {
                Snackbar.make(
                    contentView!!,
                    R.string.init_err_body_part,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(R.string.ignore) { startMain() }
                    .show()
                // Stops the coroutine so neither the delay nor the routing below runs after a
                // failure.
                return@launch
            }
            // Holds the welcome screen for one second after the data step before routing.
            delay(1000)
            // A null or blank device id means setup is needed, so the setup panel is shown instead
            // of the main screen.
            if (AppPref.deviceId.isNullOrBlank()) {
                showAsInit()
            } else startMain()
        }
    }

    /**
     * Finishes this activity so Back from MainActivity does not return to the welcome screen.
     */
    fun startMain() {
        val intent = assembleIntent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun showAsInit() {
        // Converts 80 dp to pixels; at density 3.0 this is 240 px.
        val moveDistance = 80 * resources.displayMetrics.density
        // The start values are set before the views become visible, so the panel does not flash at
        // its final position.
        containerInit.alpha = 0f
        containerInit.translationY = moveDistance
        viewHelp.alpha = 0f
        containerInit.isVisible = true
        viewHelp.isVisible = true
        cbAccept.text = getString(R.string.protocols_accepted).getClickableProtocol()
        cbAccept.movementMethod = LinkMovementMethod.getInstance()
        // Over 1000 ms, progress goes from 0 to 1. At 0.5 with density 3.0, the panel sits 120 px
        // low at half opacity, and the logo is at scale 0.9. The logo shrinks from 1.0 to 0.8.
        ValueAnimator.ofFloat(0f, 1f)
            .setDuration(1000)
            .apply {
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float

                    containerInit.alpha = progress
                    containerInit.translationY = moveDistance * (1 - progress)

                    viewHelp.alpha = progress

                    viewLogo.scaleX = 0.8f + 0.2f * (1 - progress)
                    viewLogo.scaleY = viewLogo.scaleX
                }
            }
            .start()
        // Help opens whether or not the checkbox is ticked.
        viewHelp.setOnClickListener {
            val intent = assembleIntent()
            intent.setClass(this, HelpActivity::class.java)
            startActivity(intent)
        }
        viewInit.setOnClickListener {
            // InitActivity starts only when the checkbox is ticked. Otherwise the snackbar quotes
            // the checkbox text. This activity is not finished here.
            if (cbAccept.isChecked) {
                val intent = assembleIntent()
                intent.setClass(this, InitActivity::class.java)
                startActivity(intent)
            }
            else Snackbar.make(
                contentView!!,
                getString(R.string.fmt_select_, cbAccept.text.toString()),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    // Makes the first and second 《…》 titles clickable, opening the terms and the privacy PDF.
    private fun String.getClickableProtocol(
        clickableColor: Int? = null
    ): SpannableString {
        val spannableString = SpannableString(this)
        // For "a《X》b《Y》", the first span covers indices 1 to 3, since setSpan's end of 4 is
        // exclusive. The second span covers 5 to 7.
        val firstEnd = indexOf("》")
        spannableString.setSpan(
            UnderlineSpan(
                clickableColor,
                {
                    val intent = assembleIntent(
                        EXTRA_TITLE to getString(R.string.terms),
                        EXTRA_ASSET_NAME to "用户协议.pdf"
                    )
                    intent.setClass(this@WelcomeActivity, PDFActivity::class.java)
                    startActivity(intent)
                }
            ),
            indexOf("《"),
            firstEnd + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The search starts after the first closing bracket so it finds the second title, not the
        // first again.
        spannableString.setSpan(
            UnderlineSpan(
                clickableColor,
                {
                    val intent = assembleIntent(
                        EXTRA_TITLE to getString(R.string.protocol),
                        EXTRA_ASSET_NAME to "隐私声明.pdf"
                    )
                    intent.setClass(this@WelcomeActivity, PDFActivity::class.java)
                    startActivity(intent)
                }
            ),
            indexOf("《", firstEnd + 1),
            indexOf("》", firstEnd + 1) + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * A ClickableSpan that delegates taps to the given lambda.
     */
    class UnderlineSpan(
        private val clickableColor: Int?,
        private val onSpanClick: () -> Unit
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            onSpanClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link colour and underline. Underline and fake bold are
            // then forced on. The colour is replaced only when a non-null one was passed.
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
            clickableColor?.let { ds.color = it }
        }
    }
}
