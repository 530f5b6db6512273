/*
 * Stateless view click listener whose handler does nothing at all.
 */
package com.philips.h.android

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
