/*
 * Suspending access to BodyPart records: read all of them, insert or update any number at once, or
 * clear them.
 */
package com.philips.h.android.util

import com.philips.h.android.entity.BodyPart

interface BodyPartDao {
  suspend fun getAll(): List<BodyPart>

  suspend fun insert(vararg bodyPart: BodyPart)

  suspend fun update(vararg bodyPart: BodyPart)

  suspend fun clear()
}
