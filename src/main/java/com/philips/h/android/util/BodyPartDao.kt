package com.philips.h.android.util

import com.philips.h.android.entity.BodyPart

interface BodyPartDao {
  suspend fun getAll(): List<BodyPart>

  /**
   * Takes an array so several body parts go in one call.
   */
  suspend fun insert(bodyPart: Array<BodyPart>)

  suspend fun update(bodyPart: Array<BodyPart>)

  suspend fun clear()
}
