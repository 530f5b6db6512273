/*
 * Stateless dialog button listener that ignores clicks; used for Cancel buttons.
 */
package com.philips.h.android

import android.content.DialogInterface

object NoOpCancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
