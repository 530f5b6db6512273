/*
 * Shows a layout as a fragment and, once its view exists, installs the first Toolbar inside it as
 * the host activity's action bar, its navigation button calling the activity's back handling; the
 * back-arrow flag is kept in a field so it is applied again after the toolbar is installed.
 */
package com.philips.kutil.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

/** A toolbar fragment: the Toolbar in its layout becomes the activity's action bar. */
open class GeneralToolbar(layoutRes: Int) : Fragment(layoutRes) {

    private var backEnabled = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be an AppCompatActivity; any other host makes this cast throw.
        val activity = activity as AppCompatActivity
        findToolbar(view)?.let {
            activity.setSupportActionBar(it)
            it.setNavigationOnClickListener { activity.onBackPressed() }
        }
        // Runs after setSupportActionBar so the arrow setting reaches the toolbar just installed,
        // not an earlier action bar.
        setBackEnabled(backEnabled)
    }

    fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    /**
     * Searches depth-first from the view itself, children in index order, and returns the first
     * Toolbar met, or null if there is none.
     */
    private fun findToolbar(view: View): Toolbar? {
        if (view is Toolbar) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findToolbar(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
