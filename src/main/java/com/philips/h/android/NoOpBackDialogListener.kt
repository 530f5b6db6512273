/*
 * Shared stateless dialog button listener that ignores every click.
 */
package com.philips.h.android

import android.content.DialogInterface

object NoOpBackDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
