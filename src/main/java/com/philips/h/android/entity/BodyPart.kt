/*
 * Data class for a body part whose templates JSON text and disabled flag (default false) can
 * change after creation.
 */
package com.philips.h.android.entity

data class BodyPart(
    val id: Long,
    val name: String,
    var templatesJson: String,
    var disabled: Boolean = false
)
