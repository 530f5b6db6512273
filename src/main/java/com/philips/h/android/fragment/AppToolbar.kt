/*
 * Mirrors the hosting activity's action bar title and subtitle in this fragment's own text views.
 * When the view is created it copies both values, then turns off the action bar's own title
 * display and sets a back indicator. Later calls replace the title or subtitle from strings or
 * string resources.
 */
package com.philips.h.android.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.philips.h.android.R
import com.philips.kutil.fragment.GeneralToolbar
import kotlinx.android.synthetic.main.app_toolbar.view.*

class AppToolbar : GeneralToolbar(R.layout.app_toolbar) {

    // Null or blank hides the subtitle view entirely; the setter calls requireView, so it needs
    // the view to exist.
    var subtitle: CharSequence? = null
        set(value) {
            field = value

            if (value.isNullOrBlank()) {
                requireView().tvSubtitle.visibility = View.GONE
            } else {
                requireView().tvSubtitle.visibility = View.VISIBLE
                requireView().tvSubtitle.text = field
            }
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (activity as AppCompatActivity).let { activity ->
            setTitle(activity.supportActionBar?.title ?: "")
            // Goes through the subtitle setter, so a missing action bar subtitle hides the view.
            subtitle = activity.supportActionBar?.subtitle

            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
            activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        }
    }

    fun setTitleResource(titleRes: Int) {
        // The !! throws if the fragment is not attached to a context.
        setTitle(context!!.resources.getString(titleRes))
    }

    fun setTitle(title: CharSequence) {
        requireView().tvTitle.text = title
    }

    fun setSubtitleResource(titleRes: Int) {
        subtitle = context!!.resources.getString(titleRes)
    }
}
