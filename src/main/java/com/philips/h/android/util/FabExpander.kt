/*
 * Shows and hides the floating action buttons in a container one after another. The init stores
 * the children in reverse order, showing runs 100 ms apart from the list's start, and hiding runs
 * in the opposite order.
 */
package com.philips.h.android.util

import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabExpander(private val container: ViewGroup) {

    private var animating = false

    private val children = mutableListOf<FloatingActionButton>()

    var expanded: Boolean = false
        set(value) {
            // During the 300 ms window, further changes are ignored and expanded keeps its old
            // value.
            if (animating) return
            field = value

            animating = true
            container.postDelayed({ animating = false }, 300)

            if (expanded) {
                children.forEachIndexed { index, button ->
                    button.postDelayed({ button.show() }, index * 100L)
                }
            } else {
                children.reversed().forEachIndexed { index, button ->
                    button.postDelayed({ button.hide() }, index * 100L)
                }
            }
        }

    init {
        for (index in 0 until container.childCount) {
            children.add(0, container.getChildAt(index) as FloatingActionButton)
        }
    }
}
